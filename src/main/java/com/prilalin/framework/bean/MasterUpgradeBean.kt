/*
 * Holds upgrade version, log, download and share links; any field may be null.
 */
package com.prilalin.framework.bean

import java.io.Serializable

data class MasterUpgradeBean(
    val versionCode: String?,
    val versionName: String?,
    val upgradeLog: String?,
    val downloadUrl: String?,
    val shareHref: String?
) : Serializable
