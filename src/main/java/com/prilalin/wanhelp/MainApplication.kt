/*
 * Supplies the app's React Native host and runs process-wide startup. The privacy-consent
 * initializer is attached and started first, then native libraries are loaded, and finally the New
 * Architecture entry point if it is enabled.
 */
package com.prilalin.wanhelp

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.prilalin.wanhelp.privacy.PostPrivacyConsentSdkInitializer

open class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      MainApplicationReactNativeHost(this)

  /**
   * Each read asks DefaultReactHost for the host built from reactNativeHost.
   */
  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    PostPrivacyConsentSdkInitializer.attach(this)
    PostPrivacyConsentSdkInitializer.startLegacyStartup(this)
    SoLoader.init(this, OpenSourceMergedSoMapping)
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      // If you opted-in for the New Architecture, we load the native entry point for this app.
      DefaultNewArchitectureEntryPoint.load()
    }
  }

  internal fun createTencentAsrPackageOrNull(): ReactPackage? {
    // Loads the speech package by name; any Throwable, such as a missing class or a failed cast,
    // yields null so the host skips it.
    return try {
      Class.forName("com.prilalin.wanhelp.rn_packages.tencentasr.TencentAsrPackage")
          .getDeclaredConstructor()
          .newInstance() as ReactPackage
    } catch (_: Throwable) {
      null
    }
  }
}
