package com.prilalin.wanhelp.rn_packages.agreementwebview

/**
 * Shared tag for log output from the agreement web view screen.
 */
private const val AGREEMENT_WEBVIEW_LOG_TAG = "AgreementWebView"
