/*
 * Snapshot of the fingerprint SDK state that the RN side reads through toWritableMap. Every
 * factory sets available to true and platform to android. They differ in initialized, the token
 * and code fields, and updatedAt. updatedAt holds epoch milliseconds as a Double, because the
 * map's integer setter only takes Int, which is too small for that count.
 */
package com.prilalin.wanhelp.rn_packages.yidun

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.netease.htprotect.result.AntiCheatResult

/**
 * 网易易盾指纹运行态，供 RN 侧读取。
 */
internal data class YidunFingerprintRuntime(
  val available: Boolean,
  val initialized: Boolean,
  val platform: String,
  val token: String,
  val code: Int?,
  val codeStr: String,
  val businessId: String,
  val updatedAt: Double?
) {
  companion object {
    /**
     * State before init: no code and no timestamp, which toWritableMap sends as explicit nulls.
     */
    fun default(): YidunFingerprintRuntime {
      return YidunFingerprintRuntime(
        true,
        false,
        "android",
        "",
        null,
        "",
        "",
        null
      )
    }

    fun success(token: String, codeStr: String, businessId: String): YidunFingerprintRuntime {
      return YidunFingerprintRuntime(
        true,
        true,
        "android",
        token,
        AntiCheatResult.OK,
        codeStr,
        businessId,
        System.currentTimeMillis().toDouble()
      )
    }

    /**
     * Clears token and businessId, so JS sees only the failing code and its text.
     */
    fun failure(code: Int, codeStr: String): YidunFingerprintRuntime {
      return YidunFingerprintRuntime(
        true,
        false,
        "android",
        "",
        code,
        codeStr,
        "",
        System.currentTimeMillis().toDouble()
      )
    }

    /**
     * Copies the SDK result and turns null strings into empty ones; initialized comes from the
     * caller, not from the result code.
     */
    fun fromResult(result: AntiCheatResult, initialized: Boolean): YidunFingerprintRuntime {
      return YidunFingerprintRuntime(
        true,
        initialized,
        "android",
        result.token.orEmpty(),
        result.code,
        result.codeStr.orEmpty(),
        result.businessId.orEmpty(),
        System.currentTimeMillis().toDouble()
      )
    }
  }

  fun toWritableMap(): WritableMap {
    val map = Arguments.createMap()
    map.putBoolean("available", available)
    map.putBoolean("initialized", initialized)
    map.putString("platform", platform)
    map.putString("token", token)
    // Null fields go to JS as null rather than being left out.
    if (code == null) {
      map.putNull("code")
    } else {
      map.putInt("code", code)
    }
    map.putString("codeStr", codeStr)
    map.putString("businessId", businessId)
    if (updatedAt == null) {
      map.putNull("updatedAt")
    } else {
      map.putDouble("updatedAt", updatedAt)
    }
    return map
  }

  fun toLogString(): String {
    return "available=$available, initialized=$initialized, platform=$platform, token=$token, tokenLength=${token.length}, code=${code ?: "null"}, codeStr=$codeStr, businessId=$businessId, updatedAt=${updatedAt ?: "null"}"
  }
}
