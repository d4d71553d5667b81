package com.prilalin.wanhelp

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactContextBaseJavaModule
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import qiniu.localserver.QiniuUploadServer
import offlinepackageserver.OfflinePackageServer
import java.io.File
import java.time.Duration

/**
 * The start: creates MainApplication, launches MainActivity, prints the registered modules and view
 * managers, then plays the calls file given as -Dcalls=FILE (see README), one line each:
 * `Module.method <json>…` or `view ManagerName <json props>`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {
  @Test
  fun start() {
    val qiniu = QiniuUploadServer(File("target/qiniu-uploads").apply { mkdirs() })
    System.setProperty("qiniu.upload.host", qiniu.host)
    System.setProperty("framework.apiBaseUrl", OfflinePackageServer.start(File("stubs/offline-package-server/packages")).baseUrl)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val bridge = (activity.application as MainApplication).reactNativeHost.reactContext.bridge
    bridge.setOutput { println(it) }
    println("modules: " + bridge.modules.keys.joinToString(", "))
    println("view managers: " + bridge.viewManagers.keys.joinToString(", "))
    bridge.modules.forEach { (name, module) ->
      (module as? ReactContextBaseJavaModule)?.constants?.let { println("constants $name: " + JSBridge.toJson(it)) }
    }
    System.getProperty("calls")?.takeIf { it.isNotBlank() }?.let { calls ->
      File(calls).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach {
        play(activity, bridge, it)
      }
    }
    println("view tree:")
    printTree(activity.window.decorView, 1)
    savePng(activity)
    qiniu.close()
  }

  private fun play(activity: MainActivity, bridge: JSBridge, line: String) {
    val name = line.substringBefore(' ')
    val tokener = JSONTokener(line.substringAfter(' ', ""))
    val args = JSONArray()
    while (tokener.more()) args.put(tokener.nextValue())
    try {
      if (name == "view") {
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val props = if (args.length() > 1) args.getJSONObject(1) else JSONObject()
        root.addView(bridge.createView(activity, args.getString(0), props))
        println(JSONObject().put("view", args.getString(0)).put("props", props))
      } else if (name == "await") {
        // background work runs until an event of that name has reached JS (at most 20 s)
        val deadline = System.currentTimeMillis() + 20_000
        while (bridge.events.none { it.optString("event") == args.getString(0) } && System.currentTimeMillis() < deadline) {
          shadowOf(Looper.getMainLooper()).idle()
          Thread.sleep(20)
        }
      } else {
        val result = bridge.call(name.substringBefore('.'), name.substringAfter('.'), args)
        if (result !is PromiseImpl) println(JSONObject().put("call", name).put("result", if (result == null) "void" else JSBridge.toJson(result)))
        val deadline = System.currentTimeMillis() + 20_000
        while (result is PromiseImpl && !result.isSettled && System.currentTimeMillis() < deadline) {
          shadowOf(Looper.getMainLooper()).idle()
          Thread.sleep(20)
        }
      }
    } catch (e: Throwable) {
      println(JSONObject().put("call", name).put("error", e.toString()))
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
  }

  private fun printTree(view: View, depth: Int) {
    val id = if (view.id == View.NO_ID) "" else if (view.id ushr 24 == 0) "#${view.id}" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("#${view.id}")
    val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
    val visibility = when (view.visibility) { View.VISIBLE -> "visible"; View.INVISIBLE -> "invisible"; else -> "gone" }
    println("  ".repeat(depth) + view.javaClass.simpleName + (if (id.isEmpty()) "" else " id=$id") + text + " " + visibility)
    if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), depth + 1)
  }

  private fun savePng(activity: MainActivity) {
    try {
      val view = activity.window.decorView
      val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
      view.draw(android.graphics.Canvas(bitmap))
      val file = File("target/screens/start.png").apply { parentFile?.mkdirs() }
      file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
      println("screen: ${file.path}")
    } catch (e: Throwable) {
      println("screen: not saved ($e)")
    }
  }
}
