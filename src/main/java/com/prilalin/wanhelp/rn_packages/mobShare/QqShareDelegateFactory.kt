/*
 * Builds the QQ share delegate used by MobShareModule. The returned object ignores its parameters
 * and rejects every call with SHARE_UNSUPPORTED_CHANNEL.
 */
package com.prilalin.wanhelp.rn_packages.mobShare

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap

internal object QqShareDelegateFactory {
  fun create(reactContext: ReactApplicationContext): QqShareDelegate =
    object : QqShareDelegate {
      override fun shareToQQ(
        shareParams: ReadableMap?,
        promise: Promise,
      ) {
        promise.reject("SHARE_UNSUPPORTED_CHANNEL", "国际版暂不支持 QQ 分享")
      }
    }
}
