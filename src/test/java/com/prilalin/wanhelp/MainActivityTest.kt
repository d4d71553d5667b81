/*
 * Drives MainActivity under Robolectric and checks three things: the splash overlay, showing and
 * hiding it through the bridge, and EventBus messages being forwarded to JS. Each test builds its
 * own activity through the controller field. The bridge is looked up from the application's React
 * host on every access. Splash checks look only at direct children of the content view.
 */
package com.prilalin.wanhelp

import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup
import com.facebook.react.bridge.JSBridge
import com.prilalin.wanhelp.rn_packages.splash.SplashScreenView
import com.prilalin.wanhelp.util.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val bridge: JSBridge
    get() = (controller.get().application as MainApplication).reactNativeHost.reactContext.bridge

  private fun splashViews(): List<SplashScreenView> {
    val content = controller.get().findViewById<ViewGroup>(android.R.id.content)
    return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<SplashScreenView>()
  }

  @Test
  fun coldStartShowsTheSplashOverTheContentAndRecreateDoesNot() {
    val content = controller.get().findViewById<ViewGroup>(android.R.id.content)
    // On a cold start the splash is the last child of the content view, so it is drawn above the
    // app content, and the navigation bar takes the splash colour.
    assertTrue(content.getChildAt(content.childCount - 1) is SplashScreenView)
    assertEquals(Color.parseColor("#FBF3DE"), controller.get().window.navigationBarColor)

    // A recreated activity must not add the splash again, so afterwards no SplashScreenView
    // remains among the content children.
    controller.recreate()
    assertTrue(splashViews().isEmpty())
  }

  @Test
  fun splashHidesAndShowsAgainThroughTheBridge() {
    bridge.call("SplashScreenModule", "hide", JSONArray())
    // Advancing the main looper by 500 ms lets the hide finish before the views are checked; once
    // the splash is hidden, the navigation bar goes back to transparent.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    assertTrue(splashViews().isEmpty())
    assertEquals(Color.TRANSPARENT, controller.get().window.navigationBarColor)

    bridge.call("SplashScreenModule", "show", JSONArray())
    // show only needs the queued main-thread work to run, and a count of exactly one means a
    // second copy was not stacked on the first.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(1, splashViews().size)
  }

  @Test
  fun messageEventIsEmittedToJs() {
    // A MessageEvent posted on the default EventBus is expected to reach JS as an event named by
    // its first argument, with the map as its data object.
    EventBus.getDefault().post(MessageEvent("onLoginStateChanged", mapOf("loggedIn" to true)))
    shadowOf(Looper.getMainLooper()).idle()

    val event = bridge.events.last()
    assertEquals("onLoginStateChanged", event.getString("event"))
    assertTrue(event.getJSONObject("data").getBoolean("loggedIn"))
  }
}
