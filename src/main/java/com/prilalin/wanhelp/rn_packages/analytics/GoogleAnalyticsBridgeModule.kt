package com.prilalin.wanhelp.rn_packages.analytics

import android.os.Bundle
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics

private const val GOOGLE_ANALYTICS_BRIDGE_NAME = "GoogleAnalyticsBridge"

private const val UNIVERSAL_LINK_OPEN_EVENT = "app_open_from_universal_link"

private const val GOOGLE_ANALYTICS_LOG_TAG = "GoogleAnalyticsBridge"

/**
 * Native Google Analytics bridge.
 *
 * Public APIs:
 * - `initialize(map)`: Initializes Google Analytics and optional default properties.
 * - `setDefaultProperties(map)`: Updates default event parameters.
 */
class GoogleAnalyticsBridgeModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

  @Volatile private var initialized = false

  override fun getName(): String {
    return GOOGLE_ANALYTICS_BRIDGE_NAME
  }

  /**
   * Initializes Google Analytics once and applies default properties in one call.
   * @param properties Optional default properties to set during initialization.
   */
  @ReactMethod
  fun initialize(properties: ReadableMap?) {
    // A repeat call skips Firebase setup but still applies the given default parameters, so JS can
    // update them later.
    if (initialized) {
      setDefaultProperties(properties)
      Log.i(GOOGLE_ANALYTICS_LOG_TAG, "initialize:skip-existing")
      return
    }

    // FirebaseAnalytics.getInstance needs a Firebase app, so one is created first; an already
    // configured app is reused.
    ensureFirebaseApp()
    FirebaseAnalytics.getInstance(reactApplicationContext).setAnalyticsCollectionEnabled(true)

    // The flag is set only after collection was enabled without throwing, so a failed setup is
    // retried on the next call.
    initialized = true
    setDefaultProperties(properties)
    Log.i(GOOGLE_ANALYTICS_LOG_TAG, "initialize:success")
  }

  /**
   * Updates default event parameters attached to analytics events.
   * @param properties Key-value payload where each key is a property name.
   */
  @ReactMethod
  fun setDefaultProperties(properties: ReadableMap?) {
    // Built fresh on each call; a null map sends an empty Bundle.
    val defaultParams = Bundle()
    properties?.keySetIterator()?.let { iterator ->
      while (iterator.hasNextKey()) {
        val key = iterator.nextKey()
        when (properties.getType(key)) {
          ReadableType.String -> defaultParams.putString(key, properties.getString(key))
          // Every number goes in as a double, so 3 is sent as 3.0; arrays, maps and nulls are
          // dropped.
          ReadableType.Number -> defaultParams.putDouble(key, properties.getDouble(key))
          ReadableType.Boolean -> defaultParams.putBoolean(key, properties.getBoolean(key))
          else -> Unit
        }
      }
    }
    ensureFirebaseApp()
    FirebaseAnalytics.getInstance(reactApplicationContext).setDefaultEventParameters(defaultParams)
    // Lists only the keys actually sent, so dropped types never appear in the log.
    val appliedKeys = defaultParams.keySet().joinToString(",")
    Log.i(GOOGLE_ANALYTICS_LOG_TAG, "setDefaultProperties:success keys=$appliedKeys")
  }

  /**
   * Tracks app open triggered by Universal Links.
   * Event name is fixed to `app_open_from_universal_link`.
   */
  @ReactMethod
  fun trackUniversalLinkOpen(properties: ReadableMap?) {
    val eventParams = Bundle()
    // A null map or value falls back to "unknown" for source and channel, and to an empty string
    // for medium and campaign.
    eventParams.putString("utm_source", properties?.getString("utm_source") ?: "unknown")
    eventParams.putString("utm_medium", properties?.getString("utm_medium") ?: "")
    eventParams.putString("utm_campaign", properties?.getString("utm_campaign") ?: "")
    eventParams.putString("channel", properties?.getString("channel") ?: "unknown")
    ensureFirebaseApp()
    FirebaseAnalytics.getInstance(reactApplicationContext).logEvent(UNIVERSAL_LINK_OPEN_EVENT, eventParams)
    Log.i(GOOGLE_ANALYTICS_LOG_TAG, "trackUniversalLinkOpen:success")
  }

  /**
   * Initializes a Firebase app with the bundled options if none exists yet.
   */
  private fun ensureFirebaseApp() {
    // initializeApp is reached only when no Firebase app exists.
    if (FirebaseApp.getApps(reactApplicationContext).isNotEmpty()) {
      return
    }
    val options =
        FirebaseOptions.Builder()
            .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
            .setApiKey("YOUR_FIREBASE_API_KEY")
            .setProjectId("YOUR_FIREBASE_PROJECT_ID")
            .setStorageBucket("YOUR_FIREBASE_STORAGE_BUCKET")
            .build()
    FirebaseApp.initializeApp(reactApplicationContext, options)
  }
}
