/*
 * Registers the Google Analytics bridge with React Native, supplying one
 * GoogleAnalyticsBridgeModule built on the given context and no view managers.
 */
package com.prilalin.wanhelp.rn_packages.analytics

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Package for analytics native modules.
 */
class AnalyticsPackage : ReactPackage {
  /**
   * A new module instance is built on every call.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(GoogleAnalyticsBridgeModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}
