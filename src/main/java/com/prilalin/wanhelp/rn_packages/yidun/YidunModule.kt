/*
 * React Native bridge to the HTProtect SDK. init builds a YidunConfig from the JS params and
 * starts HTProtect. Inside the SDK callback it fetches a token and replaces the runtime field, and
 * getRuntime reads that field at any time. The field is volatile because the callback and JS
 * method calls may run on different threads.
 */
package com.prilalin.wanhelp.rn_packages.yidun

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.netease.htprotect.HTPCallback
import com.netease.htprotect.HTProtect
import com.netease.htprotect.result.AntiCheatResult

private const val YIDUN_LOG_TAG = "YidunModule"
/**
 * Milliseconds that getToken may wait, so the init callback can block for up to three seconds
 * here.
 */
private const val YIDUN_TOKEN_TIMEOUT_MS = 3000

/**
 * Yidun fingerprint bridge: initialises HTProtect, obtains its token and hands JS the [YidunFingerprintRuntime].
 */
class YidunModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  /**
   * Starts as the default runtime, which getRuntime returns until an init callback replaces it.
   */
  @Volatile
  private var runtime = YidunFingerprintRuntime.default()

  /**
   * JS looks the module up under this name.
   */
  override fun getName(): String = "YidunModule"

  /**
   * Initialises HTProtect with {productId, businessId}, then requests a token for the business id, and resolves
   * the resulting runtime. An init failure leaves the runtime uninitialized with the init code.
   */
  @ReactMethod
  fun init(params: ReadableMap, promise: Promise) {
    // A null productId or businessId becomes an empty string through orEmpty, so a config is built
    // even from incomplete params.
    val config = YidunConfig(
      params.getString("productId").orEmpty(),
      params.getString("businessId").orEmpty()
    )
    Log.i(YIDUN_LOG_TAG, "init ${config.toLogString()}")
    // The promise is resolved only inside this callback, so the JS call waits until HTProtect
    // reports its init result.
    HTProtect.init(reactApplicationContext, config.productIdRaw, HTPCallback { code, msg ->
      runtime = if (code != AntiCheatResult.OK) {
        YidunFingerprintRuntime.failure(code, msg.orEmpty())
      } else {
        // Runs only after a successful init; getToken returns its result directly, so the callback
        // blocks until the token arrives or the timeout passes.
        val result = HTProtect.getToken(YIDUN_TOKEN_TIMEOUT_MS, config.businessId)
        if (result.code == AntiCheatResult.OK) {
          YidunFingerprintRuntime.success(result.token.orEmpty(), result.codeStr.orEmpty(), config.businessId)
        } else {
          // A token failure still leaves a runtime built from the result, with the flag marking
          // that init itself succeeded.
          YidunFingerprintRuntime.fromResult(result, true)
        }
      }
      Log.i(YIDUN_LOG_TAG, runtime.toLogString())
      // The same value that was just logged is sent to JS, so the log and the resolved map always
      // agree.
      promise.resolve(runtime.toWritableMap())
    })
  }

  /**
   * The current runtime; before init, [YidunFingerprintRuntime.default].
   */
  @ReactMethod
  fun getRuntime(promise: Promise) {
    // Reads the field without waiting, so a call made while init is running returns the previous
    // runtime.
    promise.resolve(runtime.toWritableMap())
  }
}
