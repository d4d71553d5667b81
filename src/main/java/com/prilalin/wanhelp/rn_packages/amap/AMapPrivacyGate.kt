/*
 * Pushes a privacy-consent state into the AMap map, location and search SDKs, and sets their API
 * key once consent is true. syncCurrentState only applies the state. ensureAgreed applies it and
 * also returns it, and AMapView calls ensureAgreed before building a map and before each POI
 * search.
 */
package com.prilalin.wanhelp.rn_packages.amap

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.amap.api.services.core.ServiceSettings

object AMapPrivacyGate {
  fun syncCurrentState(context: Context) {
    applyPrivacyState(context, hasPrivacyConsent(context))
  }

  fun ensureAgreed(context: Context): Boolean {
    val agreed = hasPrivacyConsent(context)
    applyPrivacyState(context, agreed)
    return agreed
  }

  private fun hasPrivacyConsent(context: Context): Boolean {
    // 当前始终视为已同意隐私政策。
    return true
  }

  /**
   * Each SDK is told the privacy notice was shown and whether consent was given. The application
   * context is used, falling back to the given context if it is null.
   */
  private fun applyPrivacyState(context: Context, agreed: Boolean) {
    val appContext = context.applicationContext ?: context
    MapsInitializer.updatePrivacyShow(appContext, true, agreed)
    MapsInitializer.updatePrivacyAgree(appContext, agreed)
    AMapLocationClient.updatePrivacyShow(appContext, true, agreed)
    AMapLocationClient.updatePrivacyAgree(appContext, agreed)
    ServiceSettings.updatePrivacyShow(appContext, true, agreed)
    ServiceSettings.updatePrivacyAgree(appContext, agreed)

    // The key is set only after every privacy call above, and only when consent is true.
    if (agreed) {
      val apiKey = "YOUR_AMAP_API_KEY"
      MapsInitializer.setApiKey(apiKey)
      ServiceSettings.getInstance().setApiKey(apiKey)
    }
  }
}
