package com.prilalin.framework.module.offline_package.bean

import java.io.Serializable

//离线包获取响应数据
data class OfflinePackageLoadResponse(
    val url: String,
    val type: LoadOfflinePackageType,
    val version: OfflinePackageVersionBean?
): Serializable
