/*
 * Receives the project name and old URL when an offline package needs a forced update.
 */
package com.prilalin.framework.module.offline_package.bean

interface OfflinePackageUpdateListener {
    //回调：离线包强制更新（h5ProjectName）
    fun onForceUpgrade(h5ProjectName: String, oldUrl: String)
}
