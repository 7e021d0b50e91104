/*
 * Checks what the app's HttpLoggingInterceptor writes through Logger under the tag http-request,
 * against a local MockWebServer and with the interceptors the app adds. init registers a
 * LogAdapter that accepts only that tag and collects each message into logs. Each exchange is
 * expected to produce exactly one message that holds both the request and the response. call()
 * queues the response, sends a GET, or a POST when a body is given, and returns the response body
 * as text.
 */
package com.ld.an.phd

import com.ld.an.phd.okhttp.BaseInterceptor
import com.ld.an.phd.okhttp.HttpLoggingInterceptor
import com.orhanobut.logger.LogAdapter
import com.orhanobut.logger.Logger
import java.io.IOException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import okio.GzipSink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpLoggingInterceptorTest {
    private val server = MockWebServer()
    private val logs = mutableListOf<String>()

    /** The app's interceptors as MainActivity.preparations adds them. */
    private val client = OkHttpClient.Builder()
        .addInterceptor(BaseInterceptor(RuntimeEnvironment.getApplication()))
        .addNetworkInterceptor(HttpLoggingInterceptor())
        .build()

    init {
        Logger.addLogAdapter(object : LogAdapter {
            // Logger's adapters are global, so the tag filter keeps other log output out of logs.
            override fun isLoggable(priority: Int, tag: String?) = tag == "http-request"
            override fun log(priority: Int, tag: String?, message: String) {
                logs += message
            }
        })
    }

    @After
    fun tearDown() = server.shutdown()

    private fun call(response: MockResponse, body: RequestBody? = null): String {
        server.enqueue(response)
        val request = Request.Builder().url(server.url("/notification/register-device"))
        if (body != null) request.post(body)
        return client.newCall(request.build()).execute().body()!!.string()
    }

    @Test
    fun postLogsTheRequestLineBodyAndTheResponse() {
        val json = RequestBody.create(MediaType.get("application/json; charset=utf-8"), """{"platform":"Android"}""")
        call(MockResponse().setBody("""{"ok":true}"""), json)
        // single() makes the test fail unless the whole exchange came out as one message.
        val log = logs.single()
        // The protocol is printed in lower case, as OkHttp's Protocol renders it.
        assertTrue(log, log.startsWith("--> POST ${server.url("/notification/register-device")} http/1.1"))
        // {"platform":"Android"} is 22 bytes (1 + 10 + 1 + 9 + 1), and {"ok":true} below is 11.
        assertTrue(log, log.contains("""{"platform":"Android"}""" + "\n--> END POST (22-byte body)"))
        assertTrue(log, log.contains("<-- 200 OK "))
        assertTrue(log, log.endsWith("""{"ok":true}""" + "\n<-- END HTTP (11-byte body)"))
    }

    @Test
    fun gzipBodiesAreLoggedUnpackedAndBinaryBodiesOmitted() {
        val packed = Buffer()
        // "hello, shop" is 11 bytes; closing the GzipSink through use writes the gzip trailer,
        // without which the body would not be complete gzip.
        GzipSink(packed).use { it.write(Buffer().writeUtf8("hello, shop"), 11) }
        // The caller gets the text unpacked, and the log below must show it unpacked too, not the
        // gzip bytes.
        assertEquals("hello, shop", call(MockResponse().setBody(packed).addHeader("Content-Encoding", "gzip")))
        assertTrue(logs[0], logs[0].contains("hello, shop\n<-- END HTTP ("))
        // Eight raw bytes 0 to 7 that the interceptor should treat as binary, logging only their
        // size.
        call(MockResponse().setBody(Buffer().write(ByteArray(8) { it.toByte() })))
        assertTrue(logs[1], logs[1].endsWith("<-- END HTTP (binary 8-byte body omitted)"))
    }

    @Test
    fun failedCallIsLoggedAndStillThrown() {
        try {
            // The server drops the connection once it has read the request, so execute throws
            // IOException, and the failure must still be logged before it propagates.
            call(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
            fail()
        } catch (expected: IOException) {
            assertTrue(logs.last(), logs.last().contains("<-- HTTP FAILED: "))
        }
    }
}
