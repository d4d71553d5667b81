/*
 * Accepts a string only when, once trimmed, it parses as a URI with the scheme https in any letter
 * case and a non-blank host.
 */
package com.prilalin.wanhelp.rn_packages.agreementwebview

import java.net.URI

object AgreementWebViewUrlValidator {
  fun isValid(url: String): Boolean {
    val normalizedUrl = runCatching { URI(url.trim()) }.getOrNull() ?: return false
    return normalizedUrl.scheme.equals("https", ignoreCase = true) &&
      !normalizedUrl.host.isNullOrBlank()
  }
}
