/*
 * Process-wide mutable settings held in one singleton, each with a default until assigned.
 */
package com.prilalin.framework.base

import com.prilalin.framework.enum_.EnvEnum
import java.util.concurrent.atomic.AtomicBoolean

object BaseGlobalData {

    var buildNumber: Int = 0
    var huaweiStatus = 0     //0未上架，1已上架
    var strategy = 0     //1：性能策略，2：省流策略
    var label: String = ""
    var channel: String = "default"
    var version: String = "1"
    var env: EnvEnum = EnvEnum.Release

    /**
     * AtomicBoolean lets threads test and set the flag atomically.
     */
    var checkUpdateDebounce = AtomicBoolean(false)   //检查更新防抖
}
