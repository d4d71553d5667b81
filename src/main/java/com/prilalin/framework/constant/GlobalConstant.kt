/*
 * Collects app-wide compile-time defaults: the log switch, empty and -1 sentinels, boolean
 * defaults and the app name.
 */
package com.prilalin.framework.constant

/**
 * 某些全局的常量可以在这里设置
 */
object GlobalConstant {
    /**日志打印开关*/
    const val PRINGT_LOG = true
    const val DEFAULT_EMPTY=""
    const val DEFAULT_INT=-1
    const val APP_NAME="DemoAppFramework"
    const val DEFAULT_TRUE = true
    const val DEFAULT_FALSE = false
}
