package com.prilalin.wanhelp.rn_packages.amap

/**
 * POI shape shared by input tips and precise POI search results.
 */
internal data class NormalizedPoi(
    val id: String,
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val adcode: String = "",
    val cityCode: String = "",
    val city: String = "",
    val district: String = "",
    val province: String = "",
    val type: String = "",
    val distance: Double = 0.0
)
