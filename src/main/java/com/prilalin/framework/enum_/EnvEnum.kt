package com.prilalin.framework.enum_

/**
 * @Description:测试环境类型、正式环境  枚举
 **/
enum class EnvEnum {
    Release,//正式环境
    /**
     * Only Test adds the "test-" host prefix; Release uses production hosts.
     */
    Test
}
