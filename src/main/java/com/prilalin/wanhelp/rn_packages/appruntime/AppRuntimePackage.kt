/*
 * Registers AppRuntimeModule with React Native, creating one new module instance per call and
 * exposing no view managers.
 */
package com.prilalin.wanhelp.rn_packages.appruntime

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class AppRuntimePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(AppRuntimeModule(reactContext))
  }

  /**
   * The module has no UI, so no view managers are needed.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
