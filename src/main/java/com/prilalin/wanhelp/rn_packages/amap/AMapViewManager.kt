/*
 * Registers AMapView as a React Native component named AMapView and forwards each prop to the
 * matching setter on the view. It declares onPOISearch and onCenterChange as direct events, so the
 * receiveEvent calls in AMapView reach the JavaScript props with those names.
 */
package com.prilalin.wanhelp.rn_packages.amap

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class AMapViewManager : SimpleViewManager<AMapView>() {
  override fun getName(): String = "AMapView"

  override fun createViewInstance(reactContext: ThemedReactContext): AMapView = AMapView(reactContext)

  override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
    return MapBuilder.of(
      "onPOISearch",
      MapBuilder.of("registrationName", "onPOISearch"),
      "onCenterChange",
      MapBuilder.of("registrationName", "onCenterChange")
    )
  }

  /**
   * When the prop is unset or removed, the view receives NaN. This keeps the camera still until
   * both coordinates are real numbers again.
   */
  @ReactProp(name = "centerLatitude", defaultDouble = Double.NaN)
  fun setCenterLatitude(view: AMapView, value: Double) {
    view.setCenterLatitude(value)
  }

  @ReactProp(name = "centerLongitude", defaultDouble = Double.NaN)
  fun setCenterLongitude(view: AMapView, value: Double) {
    view.setCenterLongitude(value)
  }

  /**
   * The default of 17.5 matches the view's initial zoomLevel, so removing the prop restores the
   * starting zoom.
   */
  @ReactProp(name = "zoomLevel", defaultFloat = 17.5f)
  fun setZoomLevel(view: AMapView, value: Float) {
    view.setZoomLevel(value)
  }

  @ReactProp(name = "mapLanguage")
  fun setMapLanguage(view: AMapView, value: String?) {
    view.setMapLanguage(value)
  }

  @ReactProp(name = "mapSource")
  fun setMapSource(view: AMapView, value: String?) {
    view.setMapSource(value)
  }

  /**
   * The whole map is passed on, and setting it triggers a search immediately if enabled is true.
   */
  @ReactProp(name = "poiSearch")
  fun setPoiSearch(view: AMapView, value: ReadableMap?) {
    view.setPoiSearch(value)
  }
}
