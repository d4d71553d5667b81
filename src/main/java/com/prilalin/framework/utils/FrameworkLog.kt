/*
 * Writes error messages to logcat under one tag, with a prefix and the module name; debug calls
 * discard their message without ever invoking the lambda.
 */
package com.prilalin.framework.utils

import android.util.Log

object FrameworkLog {

    // 日志标识
    private const val prefix = "[wshifu_app_framework]"

    private const val tag = "wshifu_app_framework"

    // 调试日志不输出
    fun d(module: String, message: () -> String) {
    }

    fun e(module: String, message: () -> String) {
        Log.e(tag, "$prefix[$module][error] ${message()}")
    }

    fun d(module: String, message: String) = d(module) { message }

    fun e(module: String, message: String) = e(module) { message }
}
