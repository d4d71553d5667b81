/*
 * Splits SDK startup around privacy consent and keeps state that JS reads later. The consent start
 * is cached in consentState, so it runs once. The push-tap listener it registers writes the latest
 * tap into pendingNotificationOpen. consumeTencentPushNotificationOpen hands that tap out and
 * clears it. The consent start, the consume and the listener's write all lock this object, so one
 * tap is never returned twice.
 */
package com.prilalin.wanhelp.privacy

import android.app.Application
import com.mob.MobSDK
import com.prilalin.framework.base.BaseLibSDK
import com.tencent.qcloud.tuicore.TUIConstants
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.interfaces.ITUINotification
import org.wonday.orientation.OrientationActivityLifecycle

/**
 * SDK start in two phases: [attach] and [startLegacyStartup] run from Application.onCreate before the
 * user has agreed to the privacy policy; the SDKs that need that consent start later, when JS asks.
 */
object PostPrivacyConsentSdkInitializer {
  private var application: Application? = null
  /**
   * Null until startAfterPrivacyConsent completes; after that it is the cached result that turns
   * later calls into plain returns.
   */
  private var consentState: PostPrivacyConsentSdkState? = null
  /**
   * Holds only the latest tap: a second tap before a consume replaces the first.
   */
  private var pendingNotificationOpen: TencentPushNotificationOpen? = null

  /** Holds the application for the later, consent-dependent start. */
  fun attach(application: Application) {
    this.application = application
  }

  /** The start that needs no consent. */
  fun startLegacyStartup(application: Application) {
    BaseLibSDK.init(application)
  }

  /**
   * Starts the SDKs that need the user's consent: listens for taps on Tencent push notifications,
   * registers the orientation locker's lifecycle callbacks and tells Mob that the policy was granted.
   * Runs once; later calls return the first call's state.
   */
  @Synchronized
  fun startAfterPrivacyConsent(application: Application): PostPrivacyConsentSdkState {
    // Returning the cached state keeps a second call from registering the notification listener
    // and lifecycle callbacks a second time.
    consentState?.let { return it }
    TUICore.registerEvent(
      TUIConstants.TIMPush.EVENT_NOTIFY,
      TUIConstants.TIMPush.EVENT_NOTIFY_NOTIFICATION,
      ITUINotification { _, _, param ->
        val ext = param?.get(TUIConstants.TUIOfflinePush.NOTIFICATION_EXT_KEY)?.toString()
        // Inside the lambda, this is the enclosing object, so the write takes the same lock as the
        // @Synchronized methods.
        synchronized(this) {
          pendingNotificationOpen = TencentPushNotificationOpen(System.currentTimeMillis(), ext)
        }
      }
    )
    application.registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())
    MobSDK.submitPolicyGrantResult(true)
    // If any step above throws, consentState stays null and the next call runs every step again.
    return PostPrivacyConsentSdkState(
      tencentPushEventRegistered = true,
      orientationLifecycleRegistered = true,
      mobPrivacyPermissionSynced = true
    ).also { consentState = it }
  }

  /** The push notification the user tapped since the last call, or null; it is handed out once. */
  @Synchronized
  fun consumeTencentPushNotificationOpen(): TencentPushNotificationOpen? {
    // also returns the old value before the field is cleared, so each tap reaches one caller only.
    return pendingNotificationOpen.also { pendingNotificationOpen = null }
  }
}

/** Which consent-dependent SDK starts were done. */
data class PostPrivacyConsentSdkState(
  val tencentPushEventRegistered: Boolean,
  val orientationLifecycleRegistered: Boolean,
  val mobPrivacyPermissionSynced: Boolean,
)

/** A tapped push notification: when it was opened (epoch ms) and its custom payload. */
data class TencentPushNotificationOpen(val openedAt: Long, val ext: String?)
