package com.prilalin.framework.https

/**
 * geek 接口的响应结构。
 */
data class GeekApiResponse<T>(
    val code: Int,
    val data: T,
    val message: String,
    val success: Boolean
)
