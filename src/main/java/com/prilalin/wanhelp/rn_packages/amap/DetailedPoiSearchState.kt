package com.prilalin.wanhelp.rn_packages.amap

/**
 * Collects the input-tips result and precise POI-search result for one search
 * generation.
 */
internal data class DetailedPoiSearchState(
    val generation: Long,
    val keyword: String,
    var inputTipsFinished: Boolean = false,
    var inputTipsSucceeded: Boolean = false,
    var poiSearchFinished: Boolean = false,
    var poiSearchSucceeded: Boolean = false,
    val inputTips: MutableList<NormalizedPoi> = mutableListOf(),
    val pois: MutableList<NormalizedPoi> = mutableListOf()
)
