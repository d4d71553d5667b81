/*
 * Checks the AMapView view manager through the bridge. Props set the map language, the location
 * layer, the zoom and the centre, and drive a POI search around the centre whose results reach JS
 * as events. update sends new props through the manager and idles the main looper, so the work
 * they trigger has finished before the checks. events filters the bridge's event log by name and
 * returns each event's data object.
 */
package com.prilalin.wanhelp.rn_packages.amap

import android.Manifest
import android.os.Looper
import android.view.ViewGroup
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AMapViewTest {
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val bridge = (activity.application as MainApplication).reactNativeHost.reactContext.bridge

  private fun events(name: String) =
    bridge.events.filter { it.optString("event") == name }.map { it.getJSONObject("data") }

  private fun names(search: JSONObject) =
    (0 until search.getJSONArray("pois").length()).map { search.getJSONArray("pois").getJSONObject(it).getString("name") }

  private fun update(view: AMapView, props: String) {
    bridge.updateProps(bridge.viewManagers["AMapView"]!!, view, JSONObject(props))
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun centerPropsMoveCameraAndMarkerAndPoisAroundTheCenterReachJs() {
    // Fine location is granted before the view is created, and the my-location layer is expected
    // to be on.
    shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val view = bridge.createView(activity, "AMapView", JSONObject(
      """{"mapLanguage":"en","zoomLevel":16,"centerLatitude":31.2328,"centerLongitude":121.4751,
        "poiSearch":{"enabled":true,"keywords":"博物馆|剧院","city":"上海","radius":1000}}""")) as AMapView
    activity.findViewById<ViewGroup>(android.R.id.content).addView(view)
    shadowOf(Looper.getMainLooper()).idle()

    val map = (view.getChildAt(0) as MapView).map
    assertEquals(AMap.ENGLISH, map.mapLanguage)
    assertTrue(map.isMyLocationEnabled)
    assertEquals(16f, map.cameraPosition.zoom)
    // A single screen marker sits at the centre given in the props.
    assertEquals(121.4751, map.mapScreenMarkers.single().position.longitude, 1e-9)
    val center = events("onCenterChange").single()
    assertEquals(31.2328, center.getDouble("latitude"), 1e-9)
    assertEquals(121.4751, center.getDouble("longitude"), 1e-9)

    // nearest first, within 1000 m (the natural history museum is 1018 m away)
    val search = events("onPOISearch").last()
    assertEquals(listOf("上海大剧院", "上海博物馆"), names(search))
    val poi = search.getJSONArray("pois").getJSONObject(0)
    assertEquals("310101", poi.getString("adcode"))
    assertEquals("黄浦区", poi.getString("district"))
    // Distances are in metres and are checked to within 5.
    assertEquals(361.0, poi.getDouble("distance"), 5.0)
    assertEquals(31.2328, search.getDouble("latitude"), 1e-9)

    update(view, """{"mapLanguage":"fr","poiSearch":{"enabled":true,"keywords":"博物馆|剧院","city":"上海","radius":1100}}""")
    // An unsupported language such as fr falls back to Chinese.
    assertEquals(AMap.CHINESE, map.mapLanguage)
    // Widening the radius to 1100 m takes in a third result.
    assertEquals(3, names(events("onPOISearch").last()).size)
  }

  @Test
  fun searchPagesFromOneWaitsForBothCoordinatesAndReportsErrorsAsAnEmptyList() {
    val view = bridge.createView(activity, "AMapView", JSONObject(
      """{"centerLatitude":31.2328,"poiSearch":{"enabled":false,"keywords":"博物馆|剧院"}}""")) as AMapView
    shadowOf(Looper.getMainLooper()).idle()
    // With only the latitude set, no centre event fires and no search runs; searching is also
    // disabled here.
    assertTrue(events("onCenterChange").isEmpty())
    assertTrue(events("onPOISearch").isEmpty())

    // Once the longitude arrives, both coordinates are known and the search runs; pages count from
    // 1, so page 2 with size 1 gives the second-nearest result.
    update(view, """{"centerLongitude":121.4751,"poiSearch":{"enabled":true,"keywords":"博物馆|剧院","page":2,"pageSize":1}}""")
    assertEquals(listOf("上海博物馆"), names(events("onPOISearch").last()))

    update(view, """{"poiSearch":{"enabled":true,"keywords":"博物馆","pageSize":0}}""")
    // pageSize 0 makes the search fail, yet the failure is still reported as an event with an
    // empty pois list and the current centre.
    val failed = events("onPOISearch").last()
    assertEquals(0, failed.getJSONArray("pois").length())
    assertEquals(121.4751, failed.getDouble("longitude"), 1e-9)
  }
}
