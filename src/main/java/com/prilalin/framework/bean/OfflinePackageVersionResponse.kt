/*
 * Holds an H5 project's download URL, version code, upgrade type and sw.
 */
package com.prilalin.framework.bean

data class OfflinePackageVersionResponse(
    val h5ProjectName: String,
    val sw: Int,
    val downloadUrl: String,
    val versionCode: Int,
    val upgradeType: String
)
