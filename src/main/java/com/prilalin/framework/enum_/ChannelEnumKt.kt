@file:JvmName("ChannelEnumKt")

package com.prilalin.framework.enum_

import android.os.Build

/**
 * 通过 Build.BRAND 检测手机品牌。
 *
 * @return 与当前设备品牌对应的 [ChannelEnum]；无法归类时为 [ChannelEnum.others]
 */
fun detectPhoneBrand(): ChannelEnum {
    // lowercase() ignores the device locale. Only exact brand names match; anything else becomes
    // others.
    val brand = Build.BRAND.lowercase()
    return when (brand) {
        "huawei" -> ChannelEnum.huawei
        "xiaomi" -> ChannelEnum.xiaomi
        "oppo" -> ChannelEnum.oppo
        "vivo" -> ChannelEnum.vivo
        else -> ChannelEnum.others
    }
}
