/*
 * Runs suspend API calls so that any exception is logged and then rethrown, and shares one lazily
 * built ApiService per base URL. Subclasses pass apiCall a lambda that calls one of the companion
 * services. A success is returned unchanged, and a failure still reaches the caller after logging.
 * Each service is built on first access and then reused.
 */
package com.prilalin.framework.base

import com.prilalin.framework.constant.ApiConstant
import com.prilalin.framework.https.ApiResponse
import com.prilalin.framework.https.ApiService
import com.prilalin.framework.https.RetrofitManager
import com.prilalin.framework.utils.FrameworkLog

/**
 *    desc : repository处理类
 */
open class BaseRepository {

    /**
     * 通用网络请求
     */
    suspend fun <T> apiCall(api: suspend () -> ApiResponse<T>): ApiResponse<T> {
        return try {
            api()
        } catch (e: Exception) {
            // Uses the localized message, or toString when it is null, so the log never shows just
            // "null".
            FrameworkLog.e("Network") { "响应解析失败 error=${e.localizedMessage ?: e.toString()}" }
            // Rethrowing leaves error handling to the caller, so apiCall never turns a failure
            // into a response value.
            throw e
        }
    }

    companion object {
        /**
         * SYNCHRONIZED lazy makes sure only one instance is built, even when several threads read
         * it for the first time at once.
         */
        val apiService: ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitManager.getService(
                ApiService::class.java,
                ApiConstant.BASE_URL
            )
        }

        //工作台业务地址
        val apiServiceByEnterprise: ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // Every service uses the same ApiService interface and differs only in base URL, so
            // callers must pick the one that matches the endpoint.
            RetrofitManager.getService(
                ApiService::class.java,
                ApiConstant.ENTERPRISE_BASE_URL
            )
        }

        //服务者业务地址
        val apiServiceByMaster: ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitManager.getService(
                ApiService::class.java,
                ApiConstant.MASTER_BASE_URL
            )
        }

        //2c服务者业务地址
        val apiServiceByTocMaster: ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitManager.getService(
                ApiService::class.java,
                ApiConstant.TOC_MASTER_BASE_URL
            )
        }

        //大会业务地址
        val apiServiceByGeek: ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitManager.getService(
                ApiService::class.java,
                ApiConstant.GEEK_BASE_URL
            )
        }

        //极客小助手业务地址
        val apiServiceByWanhelpGeek: ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitManager.getService(
                ApiService::class.java,
                ApiConstant.WANHELP_GEEK_BASE_URL
            )
        }

    }

}
