/*
 * Submits an agreed MobSDK privacy grant before each ShareSDK use. Any thrown error is only
 * logged, so callers always carry on afterwards.
 */
package com.prilalin.wanhelp.rn_packages.mobShare

import android.util.Log
import com.mob.MobSDK

internal object MobPrivacyGrant {
  private const val TAG = "ShareSDK"

  /**
   * 在调用 ShareSDK 之前提交 MobSDK 隐私授权，失败时只记录日志。
   */
  fun submitBefore(reason: String) {
    try {
      MobSDK.submitPolicyGrantResult(true)
      Log.d(TAG, "submit MobSDK privacy grant before $reason")
    } catch (error: Throwable) {
      Log.w(TAG, "submit MobSDK privacy grant failed before $reason: ${error.message}", error)
    }
  }
}
