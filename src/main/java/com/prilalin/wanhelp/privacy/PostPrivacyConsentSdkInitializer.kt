package com.prilalin.wanhelp.privacy

import android.app.Application
import com.prilalin.framework.base.BaseLibSDK

/**
 * SDK start in two phases: [attach] and [startLegacyStartup] run from Application.onCreate before the
 * user has agreed to the privacy policy; the SDKs that need that consent start later, when JS asks.
 */
object PostPrivacyConsentSdkInitializer {
  private var application: Application? = null

  /** Holds the application for the later, consent-dependent start. */
  fun attach(application: Application) {
    this.application = application
  }

  /** The start that needs no consent. */
  fun startLegacyStartup(application: Application) {
    attach(application)
    BaseLibSDK.init(application)
  }
}
