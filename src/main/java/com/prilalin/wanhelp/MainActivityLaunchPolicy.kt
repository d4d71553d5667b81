/*
 * Shows the native splash only on a fresh launch, never after recreation.
 */
package com.prilalin.wanhelp

object MainActivityLaunchPolicy {
    fun shouldShowNativeSplash(isRecreated: Boolean): Boolean = !isRecreated
}
