/*
 * Serializable record of one offline H5 package version: project, download link, version number
 * and upgrade type.
 */
package com.prilalin.framework.module.offline_package.bean

import java.io.Serializable

data class OfflinePackageVersionInfoBean(
    //项目名称
    val h5ProjectName: String,
    val sw: Int,
    //下载链接
    val downloadUrl: String,
    //离线包版本号
    val versionCode: Int,
    //升级类型
    val upgradeType: UpgradeType
) : Serializable
