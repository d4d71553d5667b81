/*
 * Fulfils the update contract without doing any work: each method calls onSuccess immediately and
 * synchronously, ignores its inputs and never calls onError.
 */
package com.prilalin.framework.bridge.app_update

import android.app.Activity
import android.content.Context
import com.prilalin.framework.bean.UpdateStatus

class DisabledAppUpdateCapability : AppUpdateCapability {
    override fun checkAppUpdate(
        activity: Activity?,
        applicationContext: Context,
        label: String,
        channel: String,
        env: String,
        strategy: Int,
        onSuccess: (Int) -> Unit,
        onError: (String, String?) -> Unit,
    ) {
        // The failed-update status goes to the success callback, so callers get a status code
        // rather than an error.
        onSuccess(UpdateStatus.UPDATE_FAILED.code)
    }

    override fun getAppVersionInfo(
        activity: Activity?,
        applicationContext: Context,
        label: String,
        channel: String,
        env: String,
        onSuccess: (Map<String, Any>?) -> Unit,
        onError: (String, String?) -> Unit,
    ) {
        // Callers always get null here, so they must handle a missing version map.
        onSuccess(null)
    }
}
