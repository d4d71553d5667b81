/*
 * Exposes app runtime details to JavaScript as a React Native module. Its constants carry the
 * distribution channel, taken from WalleChannelReader when that yields a non-blank value and
 * otherwise from the fixed "googlePlay" string. Two promise methods delegate to
 * PostPrivacyConsentSdkInitializer: one starts post-consent SDK setup and reports three
 * registration flags, the other hands over a pending push-open record. Any throwable in either
 * becomes a rejection with a method-specific code.
 */
package com.prilalin.wanhelp.rn_packages.appruntime

import android.app.Application
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.meituan.android.walle.WalleChannelReader
import com.prilalin.wanhelp.privacy.PostPrivacyConsentSdkInitializer

private const val APP_RUNTIME_MODULE_NAME = "AppRuntimeModule"

class AppRuntimeModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = APP_RUNTIME_MODULE_NAME

  override fun getConstants(): MutableMap<String, Any> {
    return hashMapOf(
      "distributionChannel" to resolveDistributionChannel()
    )
  }

  @ReactMethod
  fun startPostPrivacyConsentSdk(promise: Promise) {
    try {
      // If the application context is not an Application, the cast throws and the catch below
      // rejects the promise.
      val application = reactApplicationContext.applicationContext as Application
      val state = PostPrivacyConsentSdkInitializer.startAfterPrivacyConsent(application)
      promise.resolve(
        Arguments.createMap().apply {
          putBoolean("tencentPushEventRegistered", state.tencentPushEventRegistered)
          putBoolean("orientationLifecycleRegistered", state.orientationLifecycleRegistered)
          putBoolean("mobPrivacyPermissionSynced", state.mobPrivacyPermissionSynced)
        }
      )
    } catch (throwable: Throwable) {
      promise.reject("APP_RUNTIME_PRIVACY_STARTUP_FAILED", throwable.message, throwable)
    }
  }

  @ReactMethod
  fun consumeTencentPushNotificationOpen(promise: Promise) {
    try {
      val pendingOpen = PostPrivacyConsentSdkInitializer.consumeTencentPushNotificationOpen()
      // Null means nothing is pending, so JavaScript receives null rather than a map.
      if (pendingOpen == null) {
        promise.resolve(null)
        return
      }
      promise.resolve(
        Arguments.createMap().apply {
          // Bridge maps have no long setter, so the timestamp is sent as a double.
          putDouble("openedAt", pendingOpen.openedAt.toDouble())
          putString("ext", pendingOpen.ext)
        }
      )
    } catch (throwable: Throwable) {
      promise.reject("APP_RUNTIME_CONSUME_PUSH_OPEN_FAILED", throwable.message, throwable)
    }
  }

  private fun resolveDistributionChannel(): String {
    val walleChannel = WalleChannelReader.getChannel(reactApplicationContext)
    return resolveDistributionChannel(
      walleChannel = walleChannel,
      buildConfigChannel = "googlePlay"
    )
  }
}
