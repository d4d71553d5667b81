/*
 * Boots the app under Robolectric against local servers for uploads, offline packages, the eKYC
 * backend and the cloud API. It then replays a script of bridge calls, view creations, waits and
 * clicks, printing every result as one JSON line. The activities list is the shared state:
 * launchStarted builds and appends each activity the app starts, and top picks the newest
 * unfinished one for clicks, surfaces, the final tree dump and the screenshot. After every
 * scripted line, play idles the main looper and launches pending activities, so the next line sees
 * the screen the previous one left.
 */
package com.prilalin.wanhelp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.View
import android.view.TextureView
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.prilalin.stubs.ekycbackend.EkycBackendServer
import com.prilalin.stubs.tencentcloud.TencentCloudApiServer
import com.tencent.cloud.ekyc.ekycsdk.ocr.net.OcrNetRequest
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.ShadowDialog
import qiniu.localserver.QiniuUploadServer
import offlinepackageserver.OfflinePackageServer
import java.io.File
import java.time.Duration

/**
 * The start: creates MainApplication, launches MainActivity, prints the registered modules and view
 * managers, then plays the calls file given as -Dcalls=FILE (see README), one line each:
 * `Module.method <json>…`, `view ManagerName <json props>`, `await EventName` or `click <view id name>` (in the
 * dialog or activity on top). Activities the app starts are launched as Android would, and a camera preview's
 * TextureView gets its surface as the screen would give it.
 */
@RunWith(RobolectricTestRunner::class)
class StartRunner {
  /**
   * Every activity built so far, in launch order; the first is always MainActivity.
   */
  private val activities = mutableListOf<Activity>()
  /**
   * TextureViews that already have a surface, so each listener hears onSurfaceTextureAvailable
   * only once even though the tree is walked again after every step.
   */
  private val surfaced = mutableSetOf<TextureView>()
  /**
   * Newest activity that is not finishing; if all of them are finishing, it falls back to
   * MainActivity, so callers always get an activity.
   */
  private val top get() = activities.lastOrNull { !it.isFinishing } ?: activities.first()

  @Test
  fun start() {
    val qiniu = QiniuUploadServer(File("target/qiniu-uploads").apply { mkdirs() })
    // The system properties are set before the activity is built, so the app can read the local
    // server addresses when it starts.
    System.setProperty("qiniu.upload.host", qiniu.host)
    System.setProperty("framework.apiBaseUrl", OfflinePackageServer.start(File("stubs/offline-package-server/packages")).baseUrl)
    // the eKYC flow's local replacement servers, and the settings pointed at them
    val ekycBackend = EkycBackendServer.start().also { System.setProperty(CommonUtil.HOST_PROPERTY, it.url) }
    val cloudApi = TencentCloudApiServer.start().also { System.setProperty(OcrNetRequest.API_URL_PROPERTY, it.url) }
    // setup() takes the activity through create, start and resume and makes it visible.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activities += activity
    val bridge = (activity.application as MainApplication).reactNativeHost.reactContext.bridge
    // Everything the bridge sends to JS is printed as well, so events appear between the call
    // results in the output.
    bridge.setOutput { println(it) }
    println("modules: " + bridge.modules.keys.joinToString(", "))
    println("view managers: " + bridge.viewManagers.keys.joinToString(", "))
    // Only modules derived from ReactContextBaseJavaModule have their constants printed; other
    // modules are skipped.
    bridge.modules.forEach { (name, module) ->
      (module as? ReactContextBaseJavaModule)?.constants?.let { println("constants $name: " + JSBridge.toJson(it)) }
    }
    // Blank lines and lines starting with # are ignored; without -Dcalls, only the startup state
    // is printed.
    System.getProperty("calls")?.takeIf { it.isNotBlank() }?.let { calls ->
      File(calls).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach {
        play(activity, bridge, it)
      }
    }
    println("view tree:")
    // The tree and the screenshot come from whichever activity is on top at the end, which need
    // not be MainActivity.
    printTree(top.window.decorView, 1)
    savePng(top)
    // The servers are stopped only after the whole script and the dump have run.
    qiniu.close()
    ekycBackend.stop()
    cloudApi.stop()
  }

  /** Launches the activity the app started last, and gives each new TextureView on top its surface. */
  private fun launchStarted() {
    // nextStartedActivity takes the intent off the shadow's queue, so each started activity is
    // built only once, and only one is taken per call.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    intent?.component?.className?.let { name ->
      @Suppress("UNCHECKED_CAST")
      activities += Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
    }
    // This runs even when nothing new was started, so TextureViews attached later inside an
    // existing activity also get their surface.
    provideSurfaces(top.window.decorView)
  }

  private fun provideSurfaces(view: View) {
    // The && short-circuits, so a view is recorded only once it is attached; a view that is not
    // attached yet is tried again on a later walk, and add returning false for a view seen before
    // keeps the callback to one per view.
    if (view is TextureView && view.isAttachedToWindow && surfaced.add(view)) {
      view.surfaceTextureListener?.onSurfaceTextureAvailable(SurfaceTexture(0), view.width, view.height)
    }
    if (view is ViewGroup) for (i in 0 until view.childCount) provideSurfaces(view.getChildAt(i))
  }

  /**
   * Splits a line at its first space: the word before it is the command, and the rest is read as a
   * run of JSON values, e.g. `Toast.show "hi" 1` gives name Toast.show and args ["hi",1].
   */
  private fun play(activity: MainActivity, bridge: JSBridge, line: String) {
    val name = line.substringBefore(' ')
    // A line with no space gets an empty argument string, so it has no arguments.
    val tokener = JSONTokener(line.substringAfter(' ', ""))
    val args = JSONArray()
    while (tokener.more()) args.put(tokener.nextValue())
    try {
      if (name == "view") {
        // New views are added to the content view's first child, not to the content frame itself.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The first argument is the manager name; the props object is optional and defaults to
        // empty.
        val props = if (args.length() > 1) args.getJSONObject(1) else JSONObject()
        root.addView(bridge.createView(activity, args.getString(0), props))
        println(JSONObject().put("view", args.getString(0)).put("props", props))
      } else if (name == "await") {
        // background work runs until an event of that name has reached JS (at most 20 s)
        val deadline = System.currentTimeMillis() + 20_000
        // The loop ends when a matching event has arrived or 20 s have passed; a timeout prints
        // nothing, and the script simply goes on.
        while (bridge.events.none { it.optString("event") == args.getString(0) } && System.currentTimeMillis() < deadline) {
          shadowOf(Looper.getMainLooper()).idle()
          Thread.sleep(20)
        }
      } else if (name == "click") {
        // If the newest showing dialog holds a view with that id, the click goes to it, so a
        // dialog wins over a view with the same id in the activity below.
        val id = top.resources.getIdentifier(args.getString(0), "id", top.packageName)
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
        (dialog?.findViewById(id) ?: top.findViewById<View>(id)).performClick()
        println(JSONObject().put("click", args.getString(0)))
      } else {
        // Everything before the first dot is the module name, and everything after it is the
        // method name.
        val result = bridge.call(name.substringBefore('.'), name.substringAfter('.'), args)
        // Results that are not promises are printed at once, with a null result shown as "void";
        // promises print nothing here.
        if (result !is PromiseImpl) println(JSONObject().put("call", name).put("result", if (result == null) "void" else JSBridge.toJson(result)))
        val deadline = System.currentTimeMillis() + 20_000
        // While a promise is pending, each pass idles the looper and launches any started
        // activity, since settling may depend on a screen the app opens; the wait gives up after
        // 20 s.
        while (result is PromiseImpl && !result.isSettled && System.currentTimeMillis() < deadline) {
          shadowOf(Looper.getMainLooper()).idle()
          launchStarted()
          Thread.sleep(20)
        }
      }
    } catch (e: Throwable) {
      // Any failure in a line, including a parse error or a missing view, becomes an error line,
      // and the script continues.
      println(JSONObject().put("call", name).put("error", e.toString()))
    }
    // Every line, whether it failed or not, ends with 500 ms of main-looper time and a launch
    // check, so delayed work and new screens are in place for the next line.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    launchStarted()
  }

  private fun printTree(view: View, depth: Int) {
    // Ids with zero in the top eight bits carry no package byte, so they are not resource ids and
    // print as #number; a name lookup that throws falls back to the same form.
    val id = if (view.id == View.NO_ID) "" else if (view.id ushr 24 == 0) "#${view.id}" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("#${view.id}")
    val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
    // Any visibility other than VISIBLE or INVISIBLE prints as gone.
    val visibility = when (view.visibility) { View.VISIBLE -> "visible"; View.INVISIBLE -> "invisible"; else -> "gone" }
    println("  ".repeat(depth) + view.javaClass.simpleName + (if (id.isEmpty()) "" else " id=$id") + text + " " + visibility)
    if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), depth + 1)
  }

  /** Only Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE, where the machine has it) draws pixels. */
  private fun savePng(activity: Activity) {
    if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) != GraphicsMode.Mode.NATIVE) return
    try {
      val view = activity.window.decorView
      // Both sizes are held to at least 1, because a decor view that was never laid out reports 0
      // and a bitmap cannot have a zero side.
      val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
      view.draw(android.graphics.Canvas(bitmap))
      val file = File("target/screens/start.png").apply { parentFile?.mkdirs() }
      file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
      println("screen: ${file.path}")
    } catch (e: Throwable) {
      // A failure to draw or write is reported as a line instead of failing the run.
      println("screen: not saved ($e)")
    }
  }
}
