/*
 * Each call builds one payment module around the given application context; createViewManagers
 * always returns an empty list.
 */
package com.prilalin.wanhelp.rn_packages.payment

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes only PaymentModule (JS name NativePaymentModule) to JS and registers no native views.
 */
class PaymentPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    // The module is not cached here, so each React context gets its own instance.
    return listOf(PaymentModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
