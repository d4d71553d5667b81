/*
 * Logs each HTTP call through FrameworkLog: the method, URL, request body or query map and sorted
 * headers before forwarding; the status, final URL and body text after; and the error on failure,
 * which is rethrown unchanged. Response bodies are read through peekBody, so the response passed
 * on stays unread, and gzip is inflated only for the log.
 */
package com.prilalin.framework.https

import com.prilalin.framework.utils.FrameworkLog
import com.prilalin.framework.utils.GsonUtil

import java.io.ByteArrayInputStream
import java.util.TreeMap
import java.util.zip.GZIPInputStream

import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response

import okio.Buffer

/**
 * 网络日志拦截器：记录请求/响应信息。
 */
class NetworkLoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        FrameworkLog.d("Network") {
            "请求 method=${request.method} url=${request.url} params=${requestBodyText(request.body?.contentType(), request)} headers=${serializeHeaders(request.headers)}"
        }

        return try {
            // response.request.url is logged rather than request.url because later interceptors or
            // redirects can change the request.
            val response = chain.proceed(request)
            val bodyText = responseBodyText(response)
            FrameworkLog.d("Network") {
                "响应 status=${response.code} url=${response.request.url} body=$bodyText"
            }
            response
        } catch (ex: Exception) {
            FrameworkLog.e("Network") {
                "请求失败 url=${request.url} error=${ex.localizedMessage ?: ex.toString()}"
            }
            throw ex
        }
    }

    private fun responseBodyText(response: Response): String {
        return try {
            val peeked = response.peekBody(Long.MAX_VALUE)
            val rawBytes = peeked.bytes()
            val charset = peeked.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
            val contentEncoding = response.header("Content-Encoding")?.lowercase()
            val decodedBytes = if (contentEncoding == "gzip") {
                GZIPInputStream(ByteArrayInputStream(rawBytes)).use { it.readBytes() }
            } else {
                rawBytes
            }
            String(decodedBytes, charset)
        } catch (_: Exception) {
            // If inflating or charset decoding throws, the body is peeked again and logged as
            // plain text.
            response.peekBody(Long.MAX_VALUE).string()
        }
    }

    private fun serializeHeaders(headers: Headers): String {
        val map = TreeMap<String, String>()
        // The sorted map keeps header order stable across logs; for a repeated header only the
        // last value is kept.
        headers.names().forEach { name ->
            map[name] = headers[name].orEmpty()
        }
        return GsonUtil.toJson(map)
    }

    private fun requestBodyText(contentType: MediaType?, request: Request): String {
        val requestBody = request.body ?: return serializeQuery(request.url)
        val text = try {
            val charset = contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
            Buffer().also { requestBody.writeTo(it) }.readString(charset)
        } catch (_: Exception) {
            "null"
        }
        // A failed read and a body whose text is literally null both fall back to the query map;
        // an empty body logs as an empty string.
        if (text != "null") {
            return text
        }
        return serializeQuery(request.url)
    }

    private fun serializeQuery(url: HttpUrl): String {
        if (url.querySize == 0) {
            return "null"
        }
        val map = TreeMap<String, String?>()
        // For a repeated key only the first value is logged, so ?a=1&a=2 shows a as 1.
        url.queryParameterNames.forEach { key ->
            map[key] = url.queryParameter(key)
        }
        return GsonUtil.toJson(map)
    }

}
