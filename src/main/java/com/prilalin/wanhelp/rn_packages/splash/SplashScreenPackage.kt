/*
 * Wires the splash screen into React Native. A SplashScreenModule tied to the application context
 * serves JS calls, and a SplashScreenManager serves as the view manager. Both are created anew on
 * every call.
 */
package com.prilalin.wanhelp.rn_packages.splash

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * 启动页 Package：注册 SplashScreenModule 与 SplashScreenManager。
 */
class SplashScreenPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(SplashScreenModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(SplashScreenManager())
  }
}
