/*
 * Holds the product and business identifiers, plus a one-line log form.
 */
package com.prilalin.wanhelp.rn_packages.yidun

/**
 * 网易易盾指纹的产品标识和业务标识配置。
 */
internal data class YidunConfig(
  val productIdRaw: String,
  val businessId: String
) {
  fun toLogString(): String {
    return "productIdRaw=$productIdRaw, businessId=$businessId"
  }
}
