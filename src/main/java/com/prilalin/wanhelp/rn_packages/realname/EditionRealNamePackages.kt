package com.prilalin.wanhelp.rn_packages.realname

import com.facebook.react.ReactPackage
import com.prilalin.wanhelp.rn_packages.ekyc.EKYCPackage

/**
 * 实名认证 RN Package 注册点。
 *
 * 返回 EKYCPackage。
 */
object EditionRealNamePackages {
  /**
   * Returns a new list on each call, holding only EKYCPackage.
   */
  fun createEditionPackages(): List<ReactPackage> =
    listOf(EKYCPackage())
}
