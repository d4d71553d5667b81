/*
 * OkHttp interceptor that puts the current epoch milliseconds into a timestamp query parameter,
 * only for Retrofit calls whose interface method is annotated with AddTimestamp.
 */
package com.prilalin.framework.https

import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation

/**
 * Adds a timestamp query parameter to requests whose method carries [AddTimestamp]; other
 * requests pass unchanged.
 */
class TimestampInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Retrofit tags each request with its Invocation; a request built outside Retrofit has no
        // tag, so method is null and the request passes through.
        val method = request.tag(Invocation::class.java)?.method()
        if (method == null || !method.isAnnotationPresent(AddTimestamp::class.java)) {
            return chain.proceed(request)
        }
        // Only the query changes: a network interceptor must keep the host and port.
        val url = request.url.newBuilder()
            .setQueryParameter("timestamp", System.currentTimeMillis().toString())
            .build()
        // setQueryParameter replaces any timestamp already in the URL, so the request carries a
        // single value.
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
