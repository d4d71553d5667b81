/*
 * Registers a view manager under the JS name SplashScreen; every view it creates is a new
 * SplashScreenView.
 */
package com.prilalin.wanhelp.rn_packages.splash

import android.util.Log
import android.view.View
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

/**
 * RN 调用端同样保持 SplashScreen 名称。
 */
class SplashScreenManager : SimpleViewManager<View>() {

  /**
   * JS must render the component by exactly this name.
   */
  override fun getName(): String = "SplashScreen"

  override fun createViewInstance(reactContext: ThemedReactContext): View {
    Log.d("SplashScreen", "创建启动页视图实例")
    return SplashScreenView(reactContext)
  }
}
