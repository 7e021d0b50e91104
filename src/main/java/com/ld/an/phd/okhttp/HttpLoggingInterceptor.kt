/*
 * Logs each HTTP exchange through Logger under one tag as a single message: the request line,
 * headers and body, then the response status, timing, headers and body. The debug flag decides how
 * much goes in. When it is off, only the request-id header from BaseInterceptor is listed and no
 * response headers appear. When it is on, every header is listed, plus Content-Type and
 * Content-Length taken from the request body. A body is printed only when its encoding is absent,
 * identity or gzip and a short sample reads as text. A failed call logs the request part and
 * rethrows.
 */
package com.ld.an.phd.okhttp

import com.orhanobut.logger.Logger
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders
import okio.Buffer
import okio.GzipSource

class HttpLoggingInterceptor : Interceptor {

    /**
     * Public switch for verbose logging; it is read anew on every intercept, so toggling it
     * affects the next request without any locking.
     */
    val debug = AtomicBoolean()
    private val isDebug: Boolean
        get() = debug.get()

    @Volatile private var headersToRedact = emptySet<String>()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()

        var requestStartMessage = "--> ${request.method()} ${request.url()} ${chain.connection()?.protocol()}$NEW_LINE"
        val headers = request.headers()
        for (i in 0 until headers.size()){
            val name = headers.name(i)
            val value = headers.value(i)
            // These two are skipped here because in debug mode they are added from the request
            // body itself further down.
            if (name == CONTENT_TYPE || name == CONTENT_LENGTH) continue
            // Outside debug mode only the request-id header is printed; if that name has been
            // marked for redaction, the placeholder is shown in place of the name while the value
            // stays.
            requestStartMessage +=
                if (isDebug) "$name: $value$NEW_LINE"
                else if (name == BaseInterceptor.REQUEST_ID) "${if (headersToRedact.contains(name)) REDACT else name}: $value$NEW_LINE"
                else ""
        }

        if (isDebug && requestBody != null) {
            requestBody.contentType()?.let { requestStartMessage += "$CONTENT_TYPE: $it$NEW_LINE" }
            // A length of -1 means unknown, so no Content-Length line is added for it.
            requestBody.contentLength().takeIf { it != -1L }
                ?.let { requestStartMessage += "$CONTENT_LENGTH: $it$NEW_LINE" }
        }

        requestStartMessage += when (requestBody) {
            null -> "--> END ${request.method()}"
            else -> {
                when (bodyHasUnknownEncoding(request.headers())) {
                    true -> "--> END ${request.method()} (encoded body omitted)"
                    else -> {
                        // The body is written into a local buffer so that its text can be read
                        // here; the unchanged request is what gets sent on.
                        val buffer = Buffer().apply { requestBody.writeTo(this) }
                        when(buffer.isPlaintext(requestBody.contentLength())) {
                            true -> {
                                // For example, a 12-byte JSON body adds its text and ends with
                                // (12-byte body), while a text body of length -1 prints nothing
                                // and reports unknown.
                                val (content, bodySize) = when {
                                    requestBody.contentLength() > 0L -> {
                                        val charset = requestBody.contentType()?.charset(UTF8) ?: UTF8
                                        buffer.readString(charset) + NEW_LINE to "${requestBody.contentLength()}-byte"
                                    }
                                    requestBody.contentLength() == 0L -> "" to "empty"
                                    else -> "" to "unknown"
                                }
                                "$content--> END ${request.method()} ($bodySize body)"
                            }
                            else -> "--> END ${request.method()} (binary ${requestBody.contentLength()}-byte body omitted)"
                        }
                    }
                }
            }
        }
        requestStartMessage+=NEW_LINE
        val startNs = System.nanoTime()
        // A failed call logs everything gathered so far plus the exception, then rethrows it so
        // the caller sees the same failure.
        val response: Response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            val errorMessage = requestStartMessage + "<-- HTTP FAILED: $e"
            Logger.t(TAG).v(errorMessage)
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        // Throws IllegalArgumentException when the response has no body object.
        val responseBody = requireNotNull(response.body())

        var responseStartMessage = "$requestStartMessage<-- ${response.code()}${when (response.message().isEmpty()) {
            true -> ""
            else -> " ${response.message()}"
        }} ${response.request().url()} (${tookMs}ms)$NEW_LINE"

        // Response headers are listed only in debug mode; otherwise the message goes straight from
        // the status line to the body summary.
        if (isDebug) {
            val responseHeaders = response.headers()
            for (i in 0 until responseHeaders.size()) {
                responseStartMessage +=
                    "${responseHeaders.name(i)}: ${responseHeaders.value(i)}$NEW_LINE"
            }
        }

        @Suppress("NAME_SHADOWING") val responseEndMessage = when {
            !HttpHeaders.hasBody(response) -> "<-- END HTTP"
            bodyHasUnknownEncoding(response.headers()) -> "<-- END HTTP (encoded body omitted)"
            else -> {
                // Requesting Long.MAX_VALUE loads the whole body into the source's buffer without
                // consuming it, so the caller can still read the response afterwards.
                val source = responseBody.source().apply { request(Long.MAX_VALUE) }
                var buffer = source.buffer
                val gzippedLength = when {
                    "gzip".equals(response.headers()["Content-Encoding"], ignoreCase = true) -> {
                        var gzippedLength = responseBody.contentLength()
                        // Decompresses a clone of the buffered bytes into a fresh buffer, which
                        // leaves the source buffer, and so the stream handed back, still
                        // compressed.
                        GzipSource(buffer.clone()).use { gzipSource ->
                            buffer = Buffer()
                            buffer.writeAll(gzipSource)
                        }
                        gzippedLength
                    }
                    else -> null
                }
                // isPlaintext caps its sample at the buffer size, so an unpacked body whose length
                // differs from contentLength is still sampled correctly.
                when (buffer.isPlaintext(responseBody.contentLength())) {
                    true -> {
                        val (content, contentSize) = when {
                            responseBody.contentLength() > 0L -> {
                                val charset = responseBody.contentType()?.charset(UTF8) ?: UTF8
                                // Reads from a clone because, for a body that is not gzip, buffer
                                // is the source's own buffer, which the caller must still be able
                                // to read.
                                buffer.clone().readString(charset) + NEW_LINE to
                                        "${responseBody.contentLength()}-byte"
                            }
                            else -> "" to when (responseBody.contentLength()) {
                                0L -> "empty"
                                else -> "unknown"
                            }
                        }
                        // Both sizes come from the contentLength of the compressed body, so a
                        // 300-byte gzip response ends with (300-byte, 300 -gzipped-byte body).
                        content + if (gzippedLength != null) {
                            "<-- END HTTP ($contentSize, $gzippedLength -gzipped-byte body)"
                        } else {
                            "<-- END HTTP ($contentSize body)"
                        }
                    }
                    else -> "<-- END HTTP (binary ${responseBody.contentLength()}-byte body omitted)"
                }
            }
        }

        // The request and response parts go out as one log entry, which keeps each exchange
        // together.
        val finalMessage = responseStartMessage + responseEndMessage
        Logger.t(TAG).v(finalMessage)
        return response
    }

    private fun redactHeader(name: String) {
        // Builds a new case-insensitive set from the old names plus this one and swaps it in, so a
        // name matches whatever its letter case.
        val newHeadersToRedact = TreeSet(String.CASE_INSENSITIVE_ORDER)
        newHeadersToRedact.addAll(headersToRedact)
        newHeadersToRedact.add(name)
        headersToRedact = newHeadersToRedact
    }

    companion object {
        private val UTF8 = Charset.forName("UTF-8")

        /**
         * Falls back to a plain newline when the system property is missing.
         */
        private val NEW_LINE = System.getProperty("line.separator") ?: "\n"

        private val TAG = "http-request"
        private val CONTENT_TYPE = "Content-Type"
        private val CONTENT_LENGTH = "Content-Length"

        private val REDACT = "██"

        /**
         * Returns true if the body in question probably contains human readable text. Uses a small sample
         * of code points to detect unicode control characters commonly used in binary file signatures.
         */
        private fun Buffer.isPlaintext(byteCount: Long): Boolean {
            // A negative length means the size is unknown; such bodies are treated as text without
            // sampling.
            if (byteCount < 0L) return true
            return try {
                val prefix = Buffer()
                // Samples at most 64 bytes and 16 code points; a 1000-byte body is judged by its
                // first 64 bytes. An unpacked gzip body may be shorter than the length given.
                val byteCount = minOf(byteCount, size, 64L)
                copyTo(prefix, 0, byteCount)
                for (i in 0 until 16) {
                    if (prefix.exhausted()) break
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) return false
                }
                true
            } catch (_: EOFException) {
                false // Truncated UTF-8 sequence.
            }
        }

        /**
         * Only identity and gzip count as known; any other value, such as br, causes the body to
         * be omitted, and a missing header also counts as known.
         */
        private fun bodyHasUnknownEncoding(headers: Headers): Boolean {
            val contentEncoding = headers["Content-Encoding"]
            return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true) &&
                    !contentEncoding.equals("gzip", ignoreCase = true)
        }
    }
}
