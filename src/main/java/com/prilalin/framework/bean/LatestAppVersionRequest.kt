package com.prilalin.framework.bean

/**
 * Every field is non-null, so all three must be supplied even when currentVersion matters only for
 * the master client.
 */
data class LatestAppVersionRequest(
    val client: String,//客户端 user:用户端, master:服务者端, enterprise:工作台</>ALL：合并两端</>
    val channel: String,//渠道
    val currentVersion: String,//服务者端需参与灰度必填
)
