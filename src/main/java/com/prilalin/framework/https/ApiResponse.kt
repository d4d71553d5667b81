/*
 * Generic response envelope holding the typed payload with string code, message and status.
 */
package com.prilalin.framework.https

data class ApiResponse<T>(
    val code: String,
    val data: T,
    val msg: String,
    val status: String
)
