package com.ld.an.phd

import com.ld.an.phd.cache.CacheManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = newProcess()

    @Test
    fun startLoadsTheOrderPageWithTheStoredLocaleAndToken() {
        CacheManager.locale = "en"
        CacheManager.memberToken = "T9"
        val activity = startMainActivity().get()
        assertEquals("$SITE/en/order?app=1&TKONE=T9", activity.web.lastLoadedUrl)
    }
}
