package com.prilalin.framework.enum_

/**
 * @Description:手机渠道 枚举
 **/
enum class ChannelEnum {
    /**
     * Names are lowercase to match the lowercased Build.BRAND; others covers every unmatched
     * brand.
     */
    huawei, xiaomi, vivo, oppo, others
}
