/*
 * Holds H5 page addresses: the master and toc-master download and upgrade-guide links take a test-
 * host prefix in the Test environment, fixed at first access to the object, while the const links
 * stay the same in every environment.
 */
package com.prilalin.framework.constant

import com.prilalin.framework.base.BaseGlobalData
import com.prilalin.framework.enum_.EnvEnum

object H5URLConstant {
    const val H5_DEFAULT_URL = "https://h5.vendor.example"//默认域名
    private val PREFIX = if (  BaseGlobalData.env == EnvEnum.Test) "test-" else ""
    val H5_MASTER_APP_DOWNLOAD_URL = "https://" + PREFIX + "m.vendor.example/app"//师傅后台app下载地址
    val H5_TOC_MASTER_APP_DOWNLOAD_URL = "https://" + PREFIX + "orders-www.vendor.example/orderToc"//toc师傅app下载地址
    val H5_MASTER_APP_UPGURADE_GUIDE = "https://" + PREFIX + "orders-www.vendor.example/appUpgradeGuide"//师傅后台app更新指导
    const val H5_ENTERPRISE_APP_DOWNLOAD_URL = "https://m.vendor.example/mobileWebsite/downloadApp"//企业app下载地址
    const val H5_FAMILY_APP_DOWNLOAD_URL = "https://user-toc-app-h5.vendor.example/#/pages/index/index"//toc app下载地址
}
