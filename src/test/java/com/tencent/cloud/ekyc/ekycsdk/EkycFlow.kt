/*
 * Shared driver for the eKYC tests. It starts a local backend once and points the SDK's host
 * property at it. It then calls EKYCModule.startOverseasEkycCheck through the React bridge and
 * builds the activity that call launched. Time advances only when the helpers idle the main
 * looper, so every step that posts work must be followed by idle or idleUntil. Callers get the
 * pending promise to assert on later, plus lookups that go through the fragment frame and the
 * latest dialog.
 */
package com.tencent.cloud.ekyc.ekycsdk

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.facebook.react.bridge.PromiseImpl
import com.prilalin.stubs.ekycbackend.EkycBackendServer
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil
import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Drives the eKYC flow as the app starts it: EKYCModule from MainActivity, against the local backend. */
object EkycFlow {
  /** A 1x1 PNG as base64: the backend reads it as a card image. */
  const val IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4ceIEAAS0AlkWLoFAAAAAAElFTkSuQmCC"

  /**
   * Lazy, so the server starts on first use only and the host property is set before any module
   * call reads it. Later tests in the same JVM reuse the same server.
   */
  private val backend by lazy { EkycBackendServer.start().also { System.setProperty(CommonUtil.HOST_PROPERTY, it.url) } }

  /** Calls EKYCModule.startOverseasEkycCheck and launches the activity it starts, if any. */
  fun start(token: String, idType: String = "HK"): Pair<PromiseImpl, StateShowActivity?> {
    // Reading backend forces the lazy start before the bridge call.
    backend
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val bridge = (main.application as MainApplication).reactNativeHost.reactContext.bridge
    val promise = bridge.call("EKYCModule", "startOverseasEkycCheck", JSONArray().put(token).put(idType)) as PromiseImpl
    idle()
    // No started intent means the module settled the promise without launching a screen, as it
    // does for a rejected token. The pair then holds null.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return promise to null
    return promise to Robolectric.buildActivity(StateShowActivity::class.java, intent).setup().get()
  }

  /** Starts the flow and waits for the card step with the backend's config. */
  fun startAtCardStep(token: String): Pair<PromiseImpl, StateShowActivity> {
    val (promise, activity) = start(token)
    // The card step counts as reached once the card OCR config is cached and no dialog, such as a
    // loading one, is still showing.
    idleUntil { EkycHySdkImp.getInstance().commonCache.cardOCRConfig != null && ShadowDialog.getLatestDialog()?.isShowing != true }
    return promise to activity!!
  }

  fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

  /** Idles the main looper (the clock runs on) until the condition holds, for at most 15 s of real time. */
  fun idleUntil(condition: () -> Boolean) {
    // The deadline is wall-clock time. Each pass idles 100 ms of looper time and sleeps 10 ms, so
    // work on other threads, such as backend requests, can finish.
    val deadline = System.currentTimeMillis() + 15_000
    while (!condition()) {
      check(System.currentTimeMillis() < deadline) { "condition not reached" }
      idle()
      Thread.sleep(10)
    }
  }

  fun fragment(activity: Activity): Fragment? =
    (activity as StateShowActivity).supportFragmentManager.findFragmentById(R.id.ekyc_main_state_show_frame)

  fun click(view: View?) {
    view!!.performClick()
    idle()
  }

  /** A view of the dialog shown last. */
  fun <T : View?> dialogView(id: Int): T = ShadowDialog.getLatestDialog().findViewById(id)
}
