/*
 * Builds a new share module for each application context the bridge passes in; the view-manager
 * list is always empty.
 */
package com.prilalin.wanhelp.rn_packages.mobShare

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes only MobShareModule (JS name MobShareBridge) to JS and registers no native views.
 */
class MobSharePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    // listOf returns a read-only list, and nothing in the package keeps the module.
    return listOf(MobShareModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
