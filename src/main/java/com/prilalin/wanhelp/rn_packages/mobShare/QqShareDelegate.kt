/*
 * Contract that MobShareModule.shareToQQ hands QQ share requests to.
 */
package com.prilalin.wanhelp.rn_packages.mobShare

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

internal interface QqShareDelegate {
  fun shareToQQ(
    shareParams: ReadableMap?,
    promise: Promise,
  )
}
