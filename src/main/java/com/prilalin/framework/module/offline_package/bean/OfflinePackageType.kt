/*
 * Marks an H5 project as main or sub package, each with an integer code.
 */
package com.prilalin.framework.module.offline_package.bean

//H5项目类型
enum class OfflinePackageType(val code: Int) {
    MAIN_PACKAGE(0),    //主包

    SUB_PACKAGE(1)      //子包
}
