/*
 * Carries one app upgrade record as a data class that can be passed through Java serialization.
 */
package com.prilalin.framework.bean

import java.io.Serializable

/**
 * Every property is nullable, so readers must handle missing values; only upgradeStrategy is a var
 * and can be changed after construction.
 */
data class UpgradeBean(
    val client: String?,
    val env: String?,
    val id: Int?,
    val note: String?,
    val status: Int?,
    val version: String?,
    val versionCode: String?,
    val downloadLink: String?,
    val isRemindUpdateForCurVersion: Int?,
    val envForCurVersion: String?,
    val remindTextPlus: String?,
    var upgradeStrategy: Int?,
    val updateWithinApplication: Int?,
) : Serializable
