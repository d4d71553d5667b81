/*
 * Lets JS show or hide the splash; both calls run on the current activity's UI thread and do
 * nothing if no activity is attached or it is not MainActivity.
 */
package com.prilalin.wanhelp.rn_packages.splash

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.prilalin.wanhelp.MainActivity

/**
 * 启动页原生模块
 */
class SplashScreenModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "SplashScreenModule"

  /** 显示启动页 */
  @ReactMethod
  fun show() {
    currentActivity?.runOnUiThread {
      (currentActivity as? MainActivity)?.showNativeSplash()
    }
  }

  /** 隐藏启动页 */
  @ReactMethod
  fun hide() {
    currentActivity?.runOnUiThread {
      (currentActivity as? MainActivity)?.clearNativeSplashNavigationBar()
      // Fades out the most recently constructed splash view; does nothing if none exists.
      SplashScreenView.instance?.hide()
    }
  }
}
