/*
 * Supplies the base hosts and endpoint paths that the Retrofit service interface is built from.
 * Each base URL is computed once, on first access to the object, from BaseGlobalData.env and the
 * framework.apiBaseUrl system property, so both must be set before anything reads ApiConstant.
 * Path values are const so they can appear in Retrofit annotations; a full endpoint is a base URL
 * plus one of these paths.
 */
package com.prilalin.framework.constant

import com.prilalin.framework.base.BaseGlobalData
import com.prilalin.framework.enum_.EnvEnum

object ApiConstant {
    private val PREFIX = if (  BaseGlobalData.env == EnvEnum.Test) "test-" else ""
    /**
     * System property "framework.apiBaseUrl" points every base URL below at one host, such as a
     * local server; unset by default.
     */
    private val BASE_URL_OVERRIDE: String? = System.getProperty("framework.apiBaseUrl")
    val BASE_URL = BASE_URL_OVERRIDE ?: ("https://" + PREFIX + "toc-open-api.vendor.example")
    val ENTERPRISE_BASE_URL = BASE_URL_OVERRIDE ?: ("https://" + PREFIX + "user-app-api.vendor.example")
    val MASTER_BASE_URL = BASE_URL_OVERRIDE ?: ("https://" + PREFIX + "master-app-api.vendor.example")
    val TOC_MASTER_BASE_URL = BASE_URL_OVERRIDE ?: ("https://" + PREFIX + "toc-master-app-api.vendor.example")
    val GEEK_BASE_URL = BASE_URL_OVERRIDE ?: ("https://" + PREFIX + "geek-app-api.vendor.example")
    val WANHELP_GEEK_BASE_URL = BASE_URL_OVERRIDE ?: ("https://" + PREFIX + "helper-geek-app-api.helper.example")
    const val GetAppBestNewVersionConfigByEnterprise="/version/getAppBestNewVersionConfig/v1"
    const val GetAppOfflinePackageVersionByEnterprise="/common/getAppGetOfflinePackageVersion/v1"
    const val GetAppOfflinePackageVersionByFamily="/version/offlinePackage"
    const val GetAppBestNewVersionConfigByFamily="/version/getAppBestNewVersionConfig/v1"
    const val GetAppBestNewVersionConfigByMaster="/versionV2/getLatestAppVersionConfig"
    const val GetAppBestNewVersionConfigByTocMaster="/versionV2/getLatestAppVersionConfig"
    const val GetAppOfflinePackageVersionByMaster="/offlinePackage/getAppGetOfflinePackageVersion"
    const val GetAppOfflinePackageVersionByTocMaster="/offlinePackage/getAppGetOfflinePackageVersion"
    const val GetAppOfflinePackageVersionByGeek="/api/v1/version/getOfflinePackageVersion"
    const val GetAppOfflinePackageVersionByWanhelpGeek="/api/v1/version/getOfflinePackageVersion"

}
