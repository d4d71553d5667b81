/*
 * Wraps an AMap MapView in a React Native view that keeps a marker at the map center, reports the
 * center to JavaScript when the camera stops, and can run a nearby POI search around it. Props
 * arrive through the setters. The center setters move the camera only once both coordinates are
 * set. Each finished camera move updates the marker, emits onCenterChange and reruns the search.
 * Search results return through onPoiSearched and are sent as onPOISearch. When AMapPrivacyGate
 * reports no consent, mapView and aMap stay null and every map call is skipped.
 */
package com.prilalin.wanhelp.rn_packages.amap

import android.Manifest
import android.content.pm.PackageManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter

class AMapView(context: ThemedReactContext) :
  FrameLayout(context),
  AMap.OnCameraChangeListener,
  PoiSearch.OnPoiSearchListener {

  private val mapView: MapView?
  private val aMap: AMap?
  private var centerMarker: Marker? = null
  /**
   * NaN means a coordinate has not been set yet. moveCameraIfReady waits until both coordinates
   * are real numbers.
   */
  private var centerLatitude = Double.NaN
  private var centerLongitude = Double.NaN
  private var zoomLevel = 17.5f
  private var mapLanguage: String = "zh"
  private var mapSource: String = "default"
  /**
   * This holds the last poiSearch prop, so each finished camera move can rerun the search with it.
   */
  private var poiSearchConfig: ReadableMap? = null

  init {
    // Consent is checked once, at construction. Because mapView and aMap are vals, a later change
    // of consent does not create a map for this view.
    if (AMapPrivacyGate.ensureAgreed(context)) {
      mapView = MapView(context)
      aMap = mapView.map
      // MapView needs onCreate and onResume before it can draw; null is passed because there is no saved state.
      mapView.onCreate(null)
      mapView.onResume()
      addView(
        mapView,
        LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT
        )
      )

      aMap.uiSettings.isZoomControlsEnabled = false
      // The my-location layer is turned on only if fine location is already granted when the view
      // is built. It is not checked again later.
      if (hasLocationPermission()) {
        aMap.isMyLocationEnabled = true
      }
      aMap.setOnCameraChangeListener(this)
      // This creates the center marker at (0, 0) straight away, so later calls only move it.
      updateCenterMarker(LatLng(0.0, 0.0))
    } else {
      mapView = null
      aMap = null
    }
  }

  fun setCenterLatitude(value: Double) {
    centerLatitude = value
    moveCameraIfReady()
  }

  fun setCenterLongitude(value: Double) {
    centerLongitude = value
    moveCameraIfReady()
  }

  fun setZoomLevel(value: Float) {
    zoomLevel = value
    moveCameraIfReady()
  }

  fun setMapLanguage(value: String?) {
    mapLanguage = value ?: "zh"
    // Any value other than "en", including null (which is stored as "zh"), selects "zh_cn".
    aMap?.setMapLanguage(if (mapLanguage == "en") "en" else "zh_cn")
  }

  fun setMapSource(value: String?) {
    // 仅记录底图来源，当前不影响地图显示。
    mapSource = value ?: "default"
  }

  fun setPoiSearch(config: ReadableMap?) {
    poiSearchConfig = config
    // The search runs as soon as the config arrives, around whatever the camera target is at that
    // moment.
    searchNearbyPois()
  }

  override fun onCameraChangeFinish(position: CameraPosition?) {
    // A null position or target is ignored. No marker move, event or search happens.
    val target = position?.target ?: return
    updateCenterMarker(target)
    emitCenterChange(target)
    searchNearbyPois()
  }

  override fun onCameraChange(position: CameraPosition?) {
  }

  override fun onPoiItemSearched(poiItem: PoiItem?, resultCode: Int) {
    // 仅回传列表 POI 搜索结果。
  }

  /**
   * A failed search or a null result still emits, with an empty list, so JavaScript always gets an
   * answer for each search.
   */
  override fun onPoiSearched(result: PoiResult?, resultCode: Int) {
    if (resultCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
      emitPoiSearch(emptyList())
      return
    }

    emitPoiSearch(result.pois ?: emptyList())
  }

  /**
   * This releases the MapView when the view leaves the window. Without consent, mapView is null
   * and nothing happens.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    mapView?.onDestroy()
  }

  private fun moveCameraIfReady() {
    val map = aMap ?: return
    val lat = centerLatitude
    val lng = centerLongitude
    // For example, setting centerLatitude to 31.2 while longitude is still NaN does nothing.
    // Setting longitude to 121.5 afterwards moves the camera to (31.2, 121.5) at the current
    // zoomLevel.
    if (lat.isNaN() || lng.isNaN()) return

    val target = LatLng(lat, lng)
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoomLevel))
    updateCenterMarker(target)
  }

  private fun updateCenterMarker(target: LatLng) {
    val map = aMap ?: return
    val currentMarker = centerMarker
    if (currentMarker == null) {
      // Only the first call adds a marker. Later calls reposition it, so the view keeps a single
      // center marker.
      centerMarker = map.addMarker(MarkerOptions().position(target).draggable(false))
    } else {
      currentMarker.position = target
    }
  }

  private fun emitCenterChange(target: LatLng) {
    val event = Arguments.createMap()
    event.putDouble("latitude", target.latitude)
    // id is this view's React tag, so receiveEvent delivers the event to this component's
    // onCenterChange prop.
    event.putDouble("longitude", target.longitude)
    (context as ThemedReactContext)
      .getJSModule(RCTEventEmitter::class.java)
      .receiveEvent(id, "onCenterChange", event)
  }

  private fun searchNearbyPois() {
    val config = poiSearchConfig ?: return
    // The config must contain enabled set to true. Otherwise no search starts.
    if (!config.hasKey("enabled") || !config.getBoolean("enabled")) return
    if (aMap == null) return
    if (!AMapPrivacyGate.ensureAgreed(context)) return

    val target = aMap?.cameraPosition?.target ?: return
    // The defaults for absent keys are: empty keywords, no city, page 1, pageSize 20 and radius
    // 2000.
    val keywords = if (config.hasKey("keywords")) config.getString("keywords") else ""
    val city = if (config.hasKey("city")) config.getString("city") else null
    val page = if (config.hasKey("page")) config.getInt("page") else 1
    val pageSize = if (config.hasKey("pageSize")) config.getInt("pageSize") else 20
    val radius = if (config.hasKey("radius")) config.getInt("radius") else 2000

    val query = PoiSearch.Query(keywords ?: "", "", city).apply {
      // The page number is shifted down by one and clamped. For example, page 1 gives pageNum 0,
      // page 3 gives 2, and 0 or less gives 0.
      pageNum = (page - 1).coerceAtLeast(0)
      this.pageSize = pageSize
    }
    val poiSearch = PoiSearch(context, query)
    poiSearch.setBound(
      PoiSearch.SearchBound(
        LatLonPoint(target.latitude, target.longitude),
        radius,
        true
      )
    )
    poiSearch.setOnPoiSearchListener(this)
    // Each call starts a new asynchronous search. Its result arrives later in onPoiSearched on
    // this view.
    poiSearch.searchPOIAsyn()
  }

  private fun emitPoiSearch(pois: List<PoiItem>) {
    val data = Arguments.createArray()
    pois.forEach { item ->
      val poi = Arguments.createMap()
      // Null fields become "" and an absent coordinate becomes 0.0, so every entry has the same
      // keys.
      poi.putString("id", item.poiId ?: "")
      poi.putString("name", item.title ?: "")
      poi.putString("address", item.snippet ?: "")
      poi.putDouble("latitude", item.latLonPoint?.latitude ?: 0.0)
      poi.putDouble("longitude", item.latLonPoint?.longitude ?: 0.0)
      poi.putString("adcode", item.adCode ?: "")
      poi.putString("city", item.cityName ?: "")
      poi.putString("district", item.adName ?: "")
      poi.putString("province", item.provinceName ?: "")
      poi.putString("type", item.typeDes ?: "")
      poi.putDouble("distance", item.distance.toDouble())
      data.pushMap(poi)
    }

    // The center sent is the camera target when the results arrive. If the map has moved since the
    // search started, this can differ from the point that was searched.
    val center = aMap?.cameraPosition?.target
    val event = Arguments.createMap()
    event.putArray("pois", data)
    event.putDouble("latitude", center?.latitude ?: 0.0)
    event.putDouble("longitude", center?.longitude ?: 0.0)

    (context as ThemedReactContext)
      .getJSModule(RCTEventEmitter::class.java)
      .receiveEvent(id, "onPOISearch", event)
  }

  private fun hasLocationPermission(): Boolean {
    val permission = Manifest.permission.ACCESS_FINE_LOCATION
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
  }
}
