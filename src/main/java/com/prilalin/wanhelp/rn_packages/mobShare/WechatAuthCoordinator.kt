package com.prilalin.wanhelp.rn_packages.mobShare

import android.app.Activity
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Global flavor stub: no WeChat OpenSDK.
 * Rejects authorization requests and closes the response activity.
 */
object WechatAuthCoordinator {
  private const val TAG = "WXAuth"

  /**
   * Rejects every call with WECHAT_NOT_SUPPORTED; context is unused.
   */
  fun startAuthorization(context: ReactApplicationContext, promise: Promise) {
    Log.w(TAG, "startAuthorization called in global flavor - WeChat SDK not available")
    promise.reject("WECHAT_NOT_SUPPORTED", "国际版不支持微信官方 SDK 授权")
  }

  /**
   * Finishes the activity no matter what response holds; response is never read.
   */
  fun handleResponse(activity: Activity, response: Any) {
    Log.w(TAG, "handleResponse called in global flavor - no-op")
    activity.finish()
  }
}
