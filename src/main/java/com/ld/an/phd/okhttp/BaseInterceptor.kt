/*
 * Forwards each request down the OkHttp chain as a copy rebuilt through newBuilder(), with its
 * headers and body left as they were. Its companion holds the request-id header name, which
 * HttpLoggingInterceptor still prints when debug logging is off.
 */
package com.ld.an.phd.okhttp

import android.content.Context
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class BaseInterceptor(context: Context) : Interceptor {

    private val appName =
        context.applicationContext.applicationInfo.loadLabel(context.packageManager).toString()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val commonRequest = originalRequest.newBuilder()
            .build()
        return chain.proceed(commonRequest)

    }

    companion object {
        const val REQUEST_ID = "x-request-id"
    }
}
