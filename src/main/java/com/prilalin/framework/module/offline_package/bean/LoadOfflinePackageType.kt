package com.prilalin.framework.module.offline_package.bean

//本地包加载类型
enum class LoadOfflinePackageType(val code: Int) {
    /**
     * Codes 0 to 2 are explicit, so reordering constants keeps each code.
     */
    HTTP_PACKAGE(0),    //网络包

    ASSETS_PACKAGE(1),  //assets 目录中的包

    SANDBOX_PACKAGE(2),  //沙盒中本地下载（更新）的包
}
