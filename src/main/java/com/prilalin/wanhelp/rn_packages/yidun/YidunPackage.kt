/*
 * Each call builds a new YidunModule around the given context, whose runtime starts from the
 * default; no view managers are registered.
 */
package com.prilalin.wanhelp.rn_packages.yidun

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes only YidunModule to JS and registers no native views.
 */
class YidunPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(YidunModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
