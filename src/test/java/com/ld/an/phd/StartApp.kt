package com.ld.an.phd

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start in its host (README): MainApplication, then MainActivity from the launcher, or
 * from the deep link given as -Dlink=URL; prints the URL that the WebView was asked to load.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val link = System.getProperty("link")
        val intent = if (link.isNullOrEmpty()) launcherIntent() else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        println("WebView loads: " + startMainActivity(intent).get().web.lastLoadedUrl)
    }
}
