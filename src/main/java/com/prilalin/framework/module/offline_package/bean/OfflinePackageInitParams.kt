package com.prilalin.framework.module.offline_package.bean

import android.app.Activity
import android.content.Context

import java.io.Serializable

//离线包初始化参数
data class OfflinePackageInitParams(
    val context: Context,
    val label: String?, //app 标识
    val env: String?,   //环境
    val appProjectName: String,         //App项目
    val mainPackage: OfflinePackageInitConfigBean?,    //主包配置
    val subPackages: List<OfflinePackageInitConfigBean>?,  //子包配置
    val disable: Boolean?,     //是否禁用
    val getActivity: (() -> Activity?)? = null,  //获取当前前台 Activity
) : Serializable {
}
