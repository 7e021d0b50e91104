/*
 * Checks that device registrations reach POST /notification/register-device with the expected
 * JSON, whether a new push token, a page login or a direct WebServiceWorker.register call triggers
 * them. setUp resets the process statics, starts MainActivity, then installs a WebAPI built like
 * the app's but sent to a local MockWebServer. Each test queues one response per expected request
 * and reads each request back through registration(). tearDown resets the statics again,
 * cancelling any pending registration job so it cannot reach the next test.
 */
package com.ld.an.phd

import com.google.firebase.messaging.FirebaseMessaging
import com.ld.an.phd.api.WebServiceWorker
import com.ld.an.phd.cache.CacheManager
import com.ld.an.phd.extension.Device
import com.ld.an.phd.okhttp.BaseInterceptor
import com.ld.an.phd.okhttp.HttpLoggingInterceptor
import com.ld.an.phd.pushMessage.PushMessagingService
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {
    private val server = MockWebServer()
    private lateinit var activity: MainActivity

    /** The app's API stack as MainActivity.preparations builds it, sent to a server on this machine. */
    @Before
    fun setUp() {
        newProcess()
        activity = startMainActivity().get()
        // Application interceptors run in the order added, so BaseInterceptor sees the real base
        // URL first; the last one rewrites scheme, host and port to the local server, and the
        // logging network interceptor sees the rewritten request.
        val client = OkHttpClient.Builder()
            .addInterceptor(BaseInterceptor(activity))
            .addNetworkInterceptor(HttpLoggingInterceptor())
            .addInterceptor { chain ->
                val url = chain.request().url().newBuilder().scheme("http").host(server.hostName).port(server.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
            .build()
        // useApi sets the shared worker field directly, so it replaces whatever worker the
        // activity's start put in place.
        useApi(retrofitBuilder(activity, client).create(WebAPI::class.java))
    }

    @After
    fun tearDown() {
        newProcess()
        server.shutdown()
    }

    private fun registration(timeoutMs: Long = 10_000): JSONObject {
        // takeRequest with a 20 ms wait gives null while nothing has arrived, so waitFor keeps
        // idling the main looper until a request lands or timeoutMs passes.
        val request: RecordedRequest = waitFor(timeoutMs) { server.takeRequest(20, TimeUnit.MILLISECONDS) }
        assertEquals("POST /notification/register-device HTTP/1.1", request.requestLine)
        return JSONObject(request.body.readUtf8())
    }

    @Test
    fun newTokenRegistersTheDeviceWithTheStoredMemberAndLocale() {
        // Two responses, one for each onNewToken call below.
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        CacheManager.memberCode = "M7"
        val service = Robolectric.setupService(PushMessagingService::class.java)
        service.onNewToken("tok-1")
        val sent = registration()
        assertEquals("Android", sent.getString("platform"))
        assertEquals(Device.UUID, sent.getString("uuid"))
        assertEquals("tok-1", sent.getString("fcmToken"))
        // The stored locale starts as tc, which the body carries as zh_hk; after the locale is set
        // to en, the next registration carries en unchanged.
        assertEquals("zh_hk", sent.getString("locale"))
        assertEquals("M7", sent.getString("memberCode"))
        // onNewToken also keeps the token it registered.
        assertEquals("tok-1", CacheManager.fcmToken)
        CacheManager.locale = "en"
        service.onNewToken("tok-2")
        assertEquals("en", registration().getString("locale"))
    }

    @Test
    fun pageMemberInfoRegistersWithTheFirebaseToken() {
        server.enqueue(MockResponse())
        activity.page("memberInfo", "M1", "T1")
        val sent = registration()
        assertEquals(FirebaseMessaging.getInstance().token.result, sent.getString("fcmToken"))
        assertEquals("M1", sent.getString("memberCode"))
    }

    @Test
    fun failedRegistrationRetriesAfter15sUntilANewerOneReplacesIt() {
        // Expected sequence: A is sent and gets 500, B is sent and gets 500, then a single retry
        // about 15 s later sends B, the newer token, not A, and gets 200. The clock is real here,
        // so this test really waits about 15 s; registration(20_000) leaves room beyond that.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse())
        WebServiceWorker.register("A")
        assertEquals("A", registration().getString("fcmToken"))
        WebServiceWorker.register("B")
        assertEquals("B", registration().getString("fcmToken"))
        val retried = System.currentTimeMillis()
        assertEquals("B", registration(20_000).getString("fcmToken"))
        assertTrue(System.currentTimeMillis() - retried > 14_000)
    }
}
