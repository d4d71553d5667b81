/*
 * Maps the device brand from Build.BRAND to a phone channel value.
 */
package com.prilalin.framework.enum_

import android.os.Build

/**
 * @Description:手机渠道 枚举
 **/
enum class ChannelEnum {
    huawei, xiaomi, vivo, oppo, others
}

/**
 * 通过 Build.BRAND 检测手机品牌。
 *
 * @return 与当前设备品牌对应的 [ChannelEnum]；无法归类时为 [ChannelEnum.others]
 */
fun detectPhoneBrand(): ChannelEnum {
    // Lowercasing makes matching case-insensitive, so HUAWEI becomes huawei; any other brand falls
    // to others.
    val brand = Build.BRAND.lowercase()
    return when (brand) {
        "huawei" -> ChannelEnum.huawei
        "xiaomi" -> ChannelEnum.xiaomi
        "oppo" -> ChannelEnum.oppo
        "vivo" -> ChannelEnum.vivo
        else -> ChannelEnum.others
    }
}
