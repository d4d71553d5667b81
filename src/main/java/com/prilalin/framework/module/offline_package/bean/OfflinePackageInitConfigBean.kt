/*
 * Holds one H5 project's name, online URL and optional package type.
 */
package com.prilalin.framework.module.offline_package.bean

import java.io.Serializable

data class OfflinePackageInitConfigBean(
    val h5ProjectName: String,
    val onlineUrl: String,
    val type: OfflinePackageType?
) : Serializable
