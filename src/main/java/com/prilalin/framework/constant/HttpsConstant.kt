package com.prilalin.framework.constant

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * 网络请求相关常量
 */
object HttpsConstant {
    /** JSON 请求体类型，表单参数转换后的请求体使用 */
    val CONTENT_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()
}
