/*
 * Checks the app's smaller parts without driving a page: that CacheManager saves to and reloads
 * from the preferences file, that Device.UUID stays stable, the Moshi adapters for
 * RegisterDeviceParams and for the IntString and FloatString qualifiers, the network check, and
 * the layout bindings. newProcess runs before each test, so each starts with empty statics and
 * preferences. Tests that need the app's Moshi or an inflater start MainActivity for them.
 */
package com.ld.an.phd

import android.content.Context
import android.net.ConnectivityManager
import com.ld.an.phd.cache.CacheManager
import com.ld.an.phd.cache.SharedPreferencesHelper
import com.ld.an.phd.databinding.ActivityLaunchBinding
import com.ld.an.phd.databinding.ActivityMainBinding
import com.ld.an.phd.databinding.DialogPermissionDenyConfirmationCheckBinding
import com.ld.an.phd.databinding.DialogPermissionDenyExplanationBinding
import com.ld.an.phd.extension.Device
import com.ld.an.phd.model.RegisterDeviceParams
import com.ld.an.phd.model.adapter.FloatString
import com.ld.an.phd.model.adapter.IntString
import com.ld.an.phd.util.Util
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportingPartsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = newProcess()

    @Test
    fun storeKeepsEveryValueInThePreferencesFileAcrossARestart() {
        // With empty preferences the locale is tc.
        assertEquals("tc", CacheManager.locale)
        CacheManager.locale = "en"
        CacheManager.memberToken = "T1"
        CacheManager.memberCode = "M1"
        CacheManager.fcmToken = "F1"
        CacheManager.notificationRequestCode = 3
        CacheManager.notificationId = 4
        CacheManager.unableToDisplayPermissionExplanation = true
        val stored = mapOf("langCode" to "en", "memberToken" to "T1", "memberCode" to "M1", "firebaseToken" to "F1",
            "pushMessageRequestCode" to 3, "pushMessageNotificationId" to 4, "denyToShowPermissionExplanation" to true)
        // The exact key each property is stored under in PHDHKPreference, with its value and type.
        assertEquals(stored, app.getSharedPreferences("PHDHKPreference", Context.MODE_PRIVATE).all)
        // After the statics are cleared, each value must come back from the file.
        newProcess()
        assertEquals(listOf("en", "T1", "M1", "F1", 3, 4, true), listOf(CacheManager.locale, CacheManager.memberToken,
            CacheManager.memberCode, CacheManager.fcmToken, CacheManager.notificationRequestCode,
            CacheManager.notificationId, CacheManager.unableToDisplayPermissionExplanation))
        val uuid = Device.UUID
        // 36 characters is the standard text form of a UUID (8-4-4-4-12 with hyphens); the second
        // read must give the same value.
        assertEquals(36, uuid.length)
        assertEquals(uuid, Device.UUID)
    }

    @Test
    fun registerDeviceParamsRoundTripAndDefaultsThroughTheAppsMoshi() {
        val adapter = startMainActivity().get().moshi.adapter(RegisterDeviceParams::class.java)
        val params = RegisterDeviceParams("Android", "U1", "F1", "en", "M1", "5550123")
        // All six fields survive a write and a read.
        assertEquals(params, adapter.fromJson(adapter.toJson(params)))
        val required = """"platform":"Android","uuid":"U1","fcmToken":"F1""""
        // Only platform, uuid and fcmToken are required; the other three take their defaults.
        assertEquals(RegisterDeviceParams("Android", "U1", "F1"), adapter.fromJson("{$required}"))
        // locale may be null.
        assertNull(adapter.fromJson("""{$required,"locale":null}""")!!.locale)
        val missing = assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"platform":"Android","fcmToken":"F1"}""") }
        // The property deviceID is read from the JSON name uuid, and leaving it out fails.
        assertTrue(missing.message, missing.message!!.contains("'deviceID' (JSON name 'uuid') missing"))
        val nulled = assertThrows(JsonDataException::class.java) { adapter.fromJson("""{$required,"platform":null}""") }
        // A null in a non-null field fails as well.
        assertTrue(nulled.message, nulled.message!!.contains("Non-null value 'platform' was null"))
    }

    @Test
    fun intAndFloatStringFieldsAreStringsInTheAppsJson() {
        val moshi = startMainActivity().get().moshi
        // The IntString and FloatString qualifiers make these numbers travel as JSON strings both
        // ways.
        val int = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, IntString::class.java)
        val float = moshi.adapter<Float>(Float::class.javaPrimitiveType!!, FloatString::class.java)
        assertEquals(42, int.fromJson("\"42\""))
        assertEquals("\"42\"", int.toJson(42))
        assertEquals(1.5f, float.fromJson("\"1.5\""))
        assertEquals("\"1.5\"", float.toJson(1.5f))
        // "1.5" is not a valid Int, so reading it fails.
        assertThrows(JsonDataException::class.java) { int.fromJson("\"1.5\"") }
    }

    @Test
    fun networkCheckFollowsTheActiveNetwork() {
        assertTrue(Util.checkNetworkConnectivity(app))
        // Making the default network inactive turns the check false.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        assertFalse(Util.checkNetworkConnectivity(app))
    }

    @Test
    fun everyBindingInflatesItsLayout() {
        val inflater = startMainActivity().get().layoutInflater
        // The included error view keeps its own id as its root id.
        assertEquals(R.id.errorView, ActivityMainBinding.inflate(inflater).errorView.root.id)
        DialogPermissionDenyConfirmationCheckBinding.inflate(inflater)
        DialogPermissionDenyExplanationBinding.inflate(inflater)
        ActivityLaunchBinding.inflate(inflater)
    }
}
