package com.prilalin.framework.module.offline_package.bean

import android.content.Context

import java.io.Serializable

//获取离线包参数
data class OfflinePackageLoadParams(
    val context: Context,
    val h5ProjectName: String
) : Serializable
