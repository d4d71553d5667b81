/*
 * React Native package that gives the bridge a single AMapView view manager and no native modules.
 */
package com.prilalin.wanhelp.rn_packages.amap

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the AMapView view manager; the map has no native module.
 */
class AMapPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return emptyList()
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    // A new manager is built on each call; listOf returns a read-only list.
    return listOf(AMapViewManager())
  }
}
