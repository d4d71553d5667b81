/*
 * Builds Retrofit services whose OkHttp client adds shared headers and turns POST form bodies into
 * JSON. Each getService call makes a new client and Retrofit instance. The application interceptor
 * runs before the timestamp and logging network interceptors, so those see the rewritten headers
 * and body. Header values are read from BaseGlobalData on each request.
 */
package com.prilalin.framework.https

import com.prilalin.framework.base.BaseGlobalData
import com.prilalin.framework.constant.HttpsConstant
import com.prilalin.framework.utils.GsonUtil

import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {
    /**
     * Reads Retrofit's Invocation tag to find the called service method. Requests with no tag or
     * no method still get the shared headers.
     */
    private val headersInterceptor = Interceptor{
        val request = it.request()
        val builder = request.newBuilder()
        val invocationTag = request.tag(Invocation::class.java)
        val methodTag = invocationTag?.method()
        // 未标注 NoBusinessHeaders 的请求加上公共 headers
        if (invocationTag == null || methodTag == null || !methodTag.isAnnotationPresent(NoBusinessHeaders::class.java)){
            // header() replaces any value already set under the same name, and each value is sent
            // as its string form.
            headerParams().forEach { (key, value) -> builder.header(key,value.toString()) }
        }
        //表单参数转为 JSON 请求体
        if ("POST".equals(request.method, ignoreCase = true)){
            val body = request.body
            if (body is FormBody){
                // Replaces the form body with JSON of the same fields, so a=1 and b=2 become
                // {"a":"1","b":"2"}, with every value as a string.
                builder.post(requestParam(body).toRequestBody(HttpsConstant.CONTENT_TYPE))
            }
        }
        return@Interceptor it.proceed(builder.build())
    }

    /**
     * 添加公共的 headers
     */
    private fun headerParams(): MutableMap<String, Any> {
        val headers: MutableMap<String, Any>
        // Labels master and toc_master get phoneType, apkChannel and versionCode. Every other
        // label gets appClient, appChannel and appVersion.
        if (BaseGlobalData.label == "master" || BaseGlobalData.label == "toc_master") {
            headers = mutableMapOf("phoneType" to "android")
            headers["apkChannel"] = BaseGlobalData.channel
            headers["versionCode"] = BaseGlobalData.version
        } else {
            headers = mutableMapOf("appClient" to "android")
            headers["appChannel"] = BaseGlobalData.channel
            headers["appVersion"] = BaseGlobalData.version
        }
        return headers
    }

    private fun getClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor(headersInterceptor)
                .addNetworkInterceptor(TimestampInterceptor())
                .addNetworkInterceptor(NetworkLoggingInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)//超时设置
                .build()
    }

    fun <T>getService(serviceClass: Class<T>,baseUrl: String): T{
        return Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(serviceClass)
    }

    private fun requestParam(oldBody: FormBody): String {
        val map = mutableMapOf<String, String>()
        for (i in 0 until oldBody.size) {
            // If a form field name repeats, the later value overwrites the earlier one.
            map[oldBody.name(i)] = oldBody.value(i)
        }
        return GsonUtil.toJson(map)
    }
}
