/*
 * Gives React Native JavaScript one promise-based method that runs an identity check through
 * EkycHySdk. The call first requires a current activity and a non-blank token. It then maps the
 * caller's ID type string to an OcrRegionType, initialises the SDK on that activity and starts the
 * check with a fixed license file name and the privacy dialog turned off. The SDK callback settles
 * the promise: success resolves a map with a status and a token, and failure rejects with either a
 * cancel code or a start-failed code. Each outcome of the start call releases the SDK before the
 * promise is settled.
 */
package com.prilalin.wanhelp.rn_packages.ekyc

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.tencent.cloud.ekyc.base.enums.OcrRegionType
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdk
import com.tencent.cloud.ekyc.ekycsdk.callback.EkycHyCallBack
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyResult
import com.tencent.cloud.ekyc.ekycsdk.entity.OcrUiConfig

/**
 * Rejection codes that JavaScript callers can match on; a user backing out gets its own code so it
 * can be told apart from a real start or run failure.
 */
internal const val EKYC_ACTIVITY_MISSING_CODE = "EKYC_ACTIVITY_MISSING"

internal const val EKYC_INVALID_TOKEN_CODE = "EKYC_INVALID_TOKEN"

internal const val EKYC_START_FAILED_CODE = "EKYC_START_FAILED"

internal const val EKYC_USER_CANCEL_CODE = "EKYC_USER_CANCEL"

class EKYCModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "EKYCModule"

  @ReactMethod
  fun startOverseasEkycCheck(sdkToken: String, idType: String, promise: Promise) {
    // The SDK is initialised on this activity, so with no foreground activity the call rejects
    // before touching the SDK.
    val activity = currentActivity
    if (activity == null) {
      promise.reject(EKYC_ACTIVITY_MISSING_CODE, "当前页面未准备完成，请稍后再试")
      return
    }

    // Trimming first means a token made only of spaces is rejected as blank instead of being
    // handed to the SDK.
    val normalizedToken = sdkToken.trim()
    if (normalizedToken.isBlank()) {
      promise.reject(EKYC_INVALID_TOKEN_CODE, "快速自动核实参数无效，请稍后再试")
      return
    }

    // The ID type never fails the call: for example "passport" maps to MLIDPassport, and any
    // unrecognised value falls back to HK.
    val normalizedIdType = resolveOcrRegionType(idType)
    EkycHySdk.init(activity)

    val ekycHyConfig = EkycHyConfig().apply {
      setLicenseName("ekycLicense.license")
      setOcrType(normalizedIdType)
      setOcrUiConfig(OcrUiConfig())
      setShowPrivacyPolicyDialog(false)
    }

    Log.d("EKYCModule", "startOverseasEkycCheck idType=$idType ocrType=$normalizedIdType")

    try {
      EkycHySdk.startEkycCheck(normalizedToken, ekycHyConfig, object : EkycHyCallBack {
        override fun onSuccess(ekycHyResult: EkycHyResult) {
          val result = Arguments.createMap().apply {
            putString("status", "success")
            // When the SDK returns no token, the trimmed input token is sent back, so JavaScript
            // always receives a string.
            putString("ekycToken", ekycHyResult.getEkycToken() ?: normalizedToken)
          }
          EkycHySdk.release()
          promise.resolve(result)
        }

        override fun onFail(errorCode: Int, errorMsg: String, token: String) {
          // The English and Indonesian words are matched against the lowercased text, so "User
          // Cancelled" still contains "cancel"; the Chinese substrings are checked on the raw
          // message, where case does not apply.
          val normalizedErrorMsg = errorMsg.lowercase()
          EkycHySdk.release()
          // These codes and cancel-like messages mean the user left the flow
          val isUserCancel = errorCode == 215 ||
            errorCode == 315 ||
            normalizedErrorMsg.contains("cancel") ||
            normalizedErrorMsg.contains("close") ||
            normalizedErrorMsg.contains("quit") ||
            normalizedErrorMsg.contains("exit") ||
            normalizedErrorMsg.contains("back") ||
            normalizedErrorMsg.contains("batal") ||
            normalizedErrorMsg.contains("dibatalkan") ||
            errorMsg.contains("取消") ||
            errorMsg.contains("退出")
          if (isUserCancel) {
            promise.reject(EKYC_USER_CANCEL_CODE, errorMsg)
            return
          }
          // reject takes only a message string, so the numeric code, the message and the token are
          // packed into one text for the caller to log.
          promise.reject(EKYC_START_FAILED_CODE, "code: $errorCode msg: $errorMsg token: $token")
        }
      })
    } catch (throwable: Throwable) {
      // This covers a synchronous throw from startEkycCheck, where no callback will run, so the
      // SDK is released here and a fallback message is used when the throwable has none.
      EkycHySdk.release()
      promise.reject(
        EKYC_START_FAILED_CODE,
        throwable.message ?: "快速自动核实启动失败，请稍后再试",
        throwable
      )
    }
  }

  /**
   * Trims and uppercases the input so matching ignores case and padding; for example " cn" becomes
   * "CN" and maps to MainlandIDCard, while unmatched values share the HK result with the HK
   * aliases.
   */
  private fun resolveOcrRegionType(idType: String): OcrRegionType {
    return when (idType.trim().uppercase()) {
      "MAINLANDIDCARD", "IDCARD", "CN" -> OcrRegionType.MainlandIDCard
      "MLIDPASSPORT", "PASSPORT", "INTERNATIONALIDPASSPORT" -> OcrRegionType.MLIDPassport
      "MACAOIDCARD" -> OcrRegionType.MacaoIDCard
      "TAIWANIDCARD", "TAIWAN" -> OcrRegionType.TaiWanIDCard
      "INDONESIAIDCARD", "ID" -> OcrRegionType.IndonesiaIDCard
      "HKIDCARD", "HKID", "HK" -> OcrRegionType.HK
      else -> OcrRegionType.HK
    }
  }
}
