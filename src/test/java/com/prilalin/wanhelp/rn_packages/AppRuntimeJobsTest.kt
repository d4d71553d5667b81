/*
 * Checks several app modules through the bridge under Robolectric: the toast, a custom text view,
 * the distribution channel constant, the post-consent SDK start with push taps, the agreement web
 * page and analytics logging. The call helper casts its result to PromiseImpl, so it is used only
 * for promise methods; other methods go through bridge.call directly. constants reads a module's
 * constants anew on every lookup, which lets the channel test change the APK path and see the new
 * value.
 */
package com.prilalin.wanhelp.rn_packages

import android.app.Application
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.google.firebase.FirebaseApp
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import com.prilalin.wanhelp.rn_packages.agreementwebview.AgreementWebViewActivity
import com.prilalin.wanhelp.rn_packages.text3d.CustomTextView
import com.tencent.qcloud.tuicore.TUIConstants
import com.tencent.qcloud.tuicore.TUICore
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.wonday.orientation.OrientationActivityLifecycle
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class AppRuntimeJobsTest {
  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val activity get() = controller.get()
  private val bridge: JSBridge
    get() = (activity.application as MainApplication).reactNativeHost.reactContext.bridge

  /**
   * The arguments become a JSON array in order, e.g. call("A.b", 1) calls method b of module A
   * with [1].
   */
  private fun call(method: String, vararg args: Any?): PromiseImpl =
    bridge.call(method.substringBefore('.'), method.substringAfter('.'), JSONArray(args.toList())) as PromiseImpl

  private fun constants(module: String) = (bridge.modules[module] as ReactContextBaseJavaModule).constants

  @Test
  fun toastShowsTheMessageForTheDurationFromItsConstants() {
    // The duration is taken from the module's own LONG constant, and the toast is expected to turn
    // it into Toast.LENGTH_LONG.
    val long = constants("ToastExample")["LONG"] as Int
    bridge.call("ToastExample", "show", JSONArray(listOf("保存成功", long)))
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
  }

  @Test
  fun customTextViewAppliesPropsAndItsClickReachesJs() {
    val view = bridge.createView(activity, "RNTCustomTextView", JSONObject("""{"label":"3D","textColor":"#FF0000"}"""))
    // The label is shown by the first child of the CustomTextView, not by the view itself.
    val text = (view as CustomTextView).getChildAt(0) as TextView
    assertEquals("3D", text.text)
    assertEquals(0xFFFF0000.toInt(), text.currentTextColor)

    text.performClick()
    val event = bridge.events.last()
    assertEquals("onClick", event.getString("event"))
    // The click event's target is the id of the outer view the bridge created, not the id of the
    // inner TextView.
    assertEquals(view.id, event.getInt("target"))
  }

  @Test
  fun distributionChannelComesFromTheApkSigningBlockElseGooglePlay() {
    // With the default sourceDir there is no channel entry, so the value falls back to googlePlay.
    assertEquals("googlePlay", constants("AppRuntimeModule")["distributionChannel"])

    // Pointing sourceDir at a built file makes the module read that file's signing block; the
    // padded value comes back trimmed.
    activity.applicationInfo.sourceDir = apkWithChannel(" huawei ").path
    assertEquals("huawei", constants("AppRuntimeModule")["distributionChannel"])
  }

  @Test
  fun privacyStartRegistersOnceAndHandsOutATappedPushOnce() {
    val tap = mapOf<String, Any>(TUIConstants.TUIOfflinePush.NOTIFICATION_EXT_KEY to """{"route":"/order"}""")
    val notify = { TUICore.notifyEvent(TUIConstants.TIMPush.EVENT_NOTIFY, TUIConstants.TIMPush.EVENT_NOTIFY_NOTIFICATION, tap) }
    // A tap delivered before startPostPrivacyConsentSdk is not kept, so consuming it afterwards
    // gives null.
    notify()
    assertNull(call("AppRuntimeModule.consumeTencentPushNotificationOpen").value)

    val state = JSONObject().put("tencentPushEventRegistered", true)
      .put("orientationLifecycleRegistered", true).put("mobPrivacyPermissionSynced", true)
    // Starting twice gives the same state both times, and the count below shows the orientation
    // lifecycle was registered only once.
    repeat(2) { assertEquals(state.toString(), JSBridge.toJson(call("AppRuntimeModule.startPostPrivacyConsentSdk").value).toString()) }
    // The Application's private list of lifecycle callbacks is read by reflection, since it has no
    // public getter.
    val callbacks = ReflectionHelpers.getField<List<Any>>(activity.application as Application, "mActivityLifecycleCallbacks")
    assertEquals(1, callbacks.count { it === OrientationActivityLifecycle.getInstance() })

    val before = System.currentTimeMillis()
    notify()
    val open = JSBridge.toJson(call("AppRuntimeModule.consumeTencentPushNotificationOpen").value) as JSONObject
    assertEquals("""{"route":"/order"}""", open.getString("ext"))
    // openedAt is a millisecond time taken when the tap is handled, so it is at least the time
    // read just before it.
    assertTrue(open.getDouble("openedAt") >= before)
    // Consuming clears the stored tap, so a second read gives null.
    assertNull(call("AppRuntimeModule.consumeTencentPushNotificationOpen").value)
  }

  @Test
  fun agreementOpensOnlyHttpsPagesFromALiveActivity() {
    // Title and URL are padded with spaces, and the opened page shows both trimmed.
    val opened = call("AgreementWebViewModule.openAgreement", JSONObject("""{"title":" 用户协议 ","url":" https://example.com/terms "}"""))
    assertEquals("opened", (JSBridge.toJson(opened.value) as JSONObject).getString("status"))
    val intent = shadowOf(activity).nextStartedActivity
    val page = Robolectric.buildActivity(AgreementWebViewActivity::class.java, intent).setup().get()
    val texts = mutableListOf<TextView>()
    // collect walks the page's whole tree, gathering every TextView, and returns the first WebView
    // it finds.
    val web = collect(page.window.decorView, texts)
    assertTrue(texts.any { it.text == "用户协议" })
    assertEquals("https://example.com/terms", shadowOf(web).lastLoadedUrl)

    // Plain http, a blank URL and https with no host are all refused with the same code.
    for (url in listOf("http://example.com/terms", " ", "https://")) {
      assertEquals("AGREEMENT_WEBVIEW_CONFIG_INVALID", call("AgreementWebViewModule.openAgreement", JSONObject().put("title", "T").put("url", url)).code)
    }
    // Once the activity is destroyed there is no activity to start the page from, which gives a
    // separate error code.
    controller.pause().stop().destroy()
    assertEquals("AGREEMENT_WEBVIEW_ACTIVITY_MISSING",
      call("AgreementWebViewModule.openAgreement", JSONObject("""{"title":"T","url":"https://example.com"}""")).code)
  }

  @Test
  fun analyticsLogsTheEventsAndParametersTheBridgeBuilds() {
    // Clearing FirebaseApp's static list of apps undoes any earlier initialisation, so the first
    // tracked open happens before initialize.
    ReflectionHelpers.getStaticField<MutableList<*>>(FirebaseApp::class.java, "apps").clear()
    ShadowLog.clear()
    bridge.call("GoogleAnalyticsBridge", "trackUniversalLinkOpen", JSONArray().put(JSONObject("""{"utm_source":"line"}""")))
    bridge.call("GoogleAnalyticsBridge", "initialize", JSONArray().put(JSONObject("""{"app":"wanhelp","build":3,"beta":true,"tags":["a"]}""")))
    bridge.call("GoogleAnalyticsBridge", "trackUniversalLinkOpen", JSONArray().put(JSONObject("""{"utm_medium":"sms","channel":"vip"}""")))
    // An event sent before initialize is still logged: a missing utm_source or channel becomes
    // unknown, and a missing utm_medium or utm_campaign becomes empty. initialize turns collection
    // on and keeps only scalar defaults, dropping the tags array and logging the number as 3.0,
    // and later events carry those defaults.
    assertEquals(
      listOf(
        "event app_open_from_universal_link {channel=unknown, utm_campaign=, utm_medium=, utm_source=line}",
        "collection enabled=true",
        "default parameters {app=wanhelp, beta=true, build=3.0}",
        "event app_open_from_universal_link {app=wanhelp, beta=true, build=3.0, channel=vip, utm_campaign=, utm_medium=sms, utm_source=unknown}"
      ),
      ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
    )
  }

  private fun collect(view: android.view.View, texts: MutableList<TextView>): android.webkit.WebView? {
    if (view is TextView) texts += view
    if (view is android.webkit.WebView) return view
    if (view !is android.view.ViewGroup) return null
    return (0 until view.childCount).mapNotNull { collect(view.getChildAt(it), texts) }.firstOrNull()
  }

  /** A file laid out as an APK's tail: a signing block holding the channel pair, an empty central directory, the end record. */
  private fun apkWithChannel(channel: String): File {
    val value = """{"channel":"$channel"}""".toByteArray()
    // A single ID-value pair: an 8-byte length that counts the 4-byte id plus the value, then the
    // id, then the value; for " huawei " the value is 22 bytes, so the pair takes 34.
    val pairs = ByteBuffer.allocate(12 + value.size).order(ByteOrder.LITTLE_ENDIAN).putLong(4L + value.size).putInt(0x71777777).put(value)
    // The block's size field counts everything after the leading size field: the pairs, the
    // repeated size (8 bytes) and the 16-byte magic, which gives 58 in the example.
    val size = pairs.capacity() + 24L
    // The buffer also holds the leading size field (8 bytes) and the 22-byte end record, which
    // gives 88 bytes in the example.
    val block = ByteBuffer.allocate(size.toInt() + 8 + 22).order(ByteOrder.LITTLE_ENDIAN)
      .putLong(size).put(pairs.array()).putLong(size).put("APK Sig Block 42".toByteArray())
    // The end record lists zero entries and a central directory of size 0 whose offset is size +
    // 8, right where the block ends: 66 in the example.
    block.putInt(0x06054b50).putShort(0).putShort(0).putShort(0).putShort(0).putInt(0).putInt(size.toInt() + 8).putShort(0)
    // Written to a temporary file that is deleted when the JVM exits.
    return File.createTempFile("channel", ".apk").apply { writeBytes(block.array()); deleteOnExit() }
  }
}
