package com.prilalin.framework.module.offline_package.bean

import java.io.Serializable

//离线包版本信息
data class OfflinePackageVersionBean(
    val version: String,
    val versionCode: Int,
    val buildTime: Long
) : Serializable
