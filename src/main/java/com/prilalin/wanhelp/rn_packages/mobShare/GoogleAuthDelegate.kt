/*
 * Contract for starting a Google authorization that settles the given React promise.
 */
package com.prilalin.wanhelp.rn_packages.mobShare

import com.facebook.react.bridge.Promise

internal interface GoogleAuthDelegate {
  fun authorize(promise: Promise)
}
