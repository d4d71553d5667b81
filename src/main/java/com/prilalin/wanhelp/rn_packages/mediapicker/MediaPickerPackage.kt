/*
 * React Native package for media picking. It gives the bridge a MediaPickerModule and a
 * CameraCaptureImageModule, both bound to the same application context, and no view managers.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers MediaPickerModule and CameraCaptureImageModule; this package provides no native views.
 */
class MediaPickerPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    // Both modules are built anew for each context the bridge asks about.
    return listOf(MediaPickerModule(reactContext), CameraCaptureImageModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
