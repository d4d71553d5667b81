/*
 * Declares the contract for checking app updates and reading version details, with results
 * delivered through callbacks instead of return values.
 */
package com.prilalin.framework.bridge.app_update

import android.app.Activity
import android.content.Context

interface AppUpdateCapability {
    /**
     * Passes an Int status code to onSuccess; onError takes a String plus an optional second
     * String.
     */
    fun checkAppUpdate(
        activity: Activity?,
        applicationContext: Context,
        label: String,
        channel: String,
        env: String,
        strategy: Int,
        onSuccess: (Int) -> Unit,
        onError: (String, String?) -> Unit,
    )

    /**
     * Passes a map of version details, which may be null, to onSuccess.
     */
    fun getAppVersionInfo(
        activity: Activity?,
        applicationContext: Context,
        label: String,
        channel: String,
        env: String,
        onSuccess: (Map<String, Any>?) -> Unit,
        onError: (String, String?) -> Unit,
    )
}
