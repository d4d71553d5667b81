/*
 * Exposes openAgreement to JavaScript under the name AgreementWebViewModule. It reads title and
 * url from the passed map, checks them, and starts AgreementWebViewActivity from the current React
 * activity. Each path settles the promise once. It is rejected with one of three codes, for bad
 * input, no usable activity, or a failed start, or it is resolved with a map whose status is
 * "opened".
 */
package com.prilalin.wanhelp.rn_packages.agreementwebview

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType

private const val AGREEMENT_WEBVIEW_ACTIVITY_MISSING_CODE = "AGREEMENT_WEBVIEW_ACTIVITY_MISSING"
private const val AGREEMENT_WEBVIEW_CONFIG_INVALID_CODE = "AGREEMENT_WEBVIEW_CONFIG_INVALID"
private const val AGREEMENT_WEBVIEW_OPEN_FAILED_CODE = "AGREEMENT_WEBVIEW_OPEN_FAILED"

class AgreementWebViewModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "AgreementWebViewModule"

  @ReactMethod
  fun openAgreement(params: ReadableMap?, promise: Promise) {
    val title = readString(params, "title")
    val url = readString(params, "url")
    // The input checks run before the activity lookup, so bad input is reported even when no
    // activity exists. Because readString trims, a title of spaces counts as blank and is
    // rejected.
    if (title.isBlank() || !AgreementWebViewUrlValidator.isValid(url)) {
      promise.reject(
        AGREEMENT_WEBVIEW_CONFIG_INVALID_CODE,
        "\u534f\u8bae\u9875\u9762\u5730\u5740\u914d\u7f6e\u65e0\u6548\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5"
      )
      return
    }

    val activity = currentActivity
    // An activity that is finishing or destroyed is treated like no activity, so no new screen is
    // started from a page that is going away.
    if (activity == null || activity.isFinishing || activity.isDestroyed) {
      promise.reject(
        AGREEMENT_WEBVIEW_ACTIVITY_MISSING_CODE,
        "\u5f53\u524d\u9875\u9762\u672a\u51c6\u5907\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5"
      )
      return
    }

    // startActivity runs on the main thread. The promise is settled inside this callback, so
    // openAgreement returns before JavaScript sees the outcome.
    activity.runOnUiThread {
      runCatching {
        activity.startActivity(AgreementWebViewActivity.createIntent(activity, title, url))
      }.onSuccess {
        val result = Arguments.createMap()
        result.putString("status", "opened")
        promise.resolve(result)
      }.onFailure { error ->
        promise.reject(
          AGREEMENT_WEBVIEW_OPEN_FAILED_CODE,
          "\u534f\u8bae\u9875\u9762\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",
          error
        )
      }
    }
  }

  /**
   * Returns the trimmed string, or "" when the map is null or the key is absent, null or not a
   * string. For example, a number 5 gives "". Either way the caller gets a non-null value, and ""
   * fails both checks in openAgreement.
   */
  private fun readString(params: ReadableMap?, key: String): String {
    if (params == null ||
      !params.hasKey(key) ||
      params.isNull(key) ||
      params.getType(key) != ReadableType.String
    ) {
      return ""
    }
    return params.getString(key)?.trim() ?: ""
  }
}
