/*
 * Robolectric tests of the JS bridge modules for offline H5 packages, app update and contact
 * picking, and of the version, hash and download helpers. A local package server, started once,
 * serves the releases that release writes to a temp folder. call invokes a module method through
 * the bridge and idles the main looper so the promise settles, while waitFor polls during
 * background checks. Each test starts with the model singleton cleared and the folder emptied.
 */
package com.prilalin.framework

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.prilalin.framework.module.offline_package.model.OfflinePackageModel
import com.prilalin.framework.module.offline_package.utils.OfflinePackageUtils
import com.prilalin.framework.utils.BaseUtil
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import offlinepackageserver.OfflinePackageServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class WsfAppModuleTest {
  companion object {
    private val packages: File = Files.createTempDirectory("offline-packages").toFile()

    // one server for the whole run: ApiConstant and the Retrofit services read its address once
    init {
      // This runs in the companion's init, so the property exists before the first test instance
      // builds the activity.
      System.setProperty("framework.apiBaseUrl", OfflinePackageServer.start(packages).baseUrl)
    }
  }

  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val bridge: JSBridge = (activity.application as MainApplication).reactNativeHost.reactContext.bridge

  @Before
  fun freshProcess() {
    // the model is a process-wide singleton: each test starts as a new app process would
    OfflinePackageModel::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    packages.deleteRecursively()
  }

  private fun release(name: String, versionCode: Int, upgradeType: String = "next_effective", versionJson: Boolean = true) {
    // For example, release("main", 3) writes main/3/index.html and main/3/version.json, with
    // version "2.3" and versionCode 3. It also writes main/release.properties with sw=1 and the
    // upgrade type; there is one properties file per name, so a later release of the same name
    // replaces it.
    val dir = File(packages, "$name/$versionCode").apply { mkdirs() }
    File(dir, "index.html").writeText("<html><body>$name $versionCode</body></html>")
    if (versionJson) File(dir, "version.json").writeText("""{"version":"2.$versionCode","versionCode":$versionCode,"buildTime":42}""")
    File(packages, "$name/release.properties").writeText("sw=1\nupgradeType=$upgradeType\n")
  }

  private fun call(module: String, method: String, vararg args: Any?): PromiseImpl {
    val promise = bridge.call(module, method, JSONArray(args.toList())) as PromiseImpl
    // Idling runs the work posted to the main looper, so a promise settled there is final when
    // call returns; work on other threads needs waitFor.
    shadowOf(Looper.getMainLooper()).idle()
    return promise
  }

  /**
   * With sub false the subPackages array is empty; the channel, env and online URLs are fixed.
   */
  private fun init(label: String, sub: Boolean = true) = call("WsfAppModule", "initOfflinePackage", JSONObject(
    """{"label":"$label","channel":"huawei","env":"test","appProjectName":"wanhelp","disable":false,
      "mainPackage":{"h5ProjectName":"main","onlineUrl":"https://h5.example/main"},
      "subPackages":[${if (sub) """{"h5ProjectName":"order","onlineUrl":"https://h5.example/order"}""" else ""}]}"""))

  private fun load(name: String): JSONObject =
    JSBridge.toJson(call("WsfAppModule", "loadOfflinePackage", JSONObject().put("h5ProjectName", name)).value) as JSONObject

  /** Lets the background check run until [done] holds (at most 20 s). */
  private fun waitFor(done: () -> Boolean) {
    // Each round idles the main looper and sleeps 20 ms, which lets background threads post their
    // results; after 20 s the assertion fails.
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
    assertTrue("background work did not finish", done())
  }

  private fun versionStored(name: String) =
    activity.getSharedPreferences("OfflinePackage", Context.MODE_PRIVATE).contains(name)

  @Test
  fun initDownloadsTheNewVersionsAndLoadServesThemFromTheSandbox() {
    release("main", 3)
    release("order", 5, versionJson = false)
    assertTrue(init("family").isResolved)

    // before the check: the online URL; the first load of the sub package starts its own check
    val online = load("order")
    assertEquals("https://h5.example/order", online.getString("url"))
    // Type 0 with the online URL is the answer before any version is stored.
    assertEquals(0, online.getInt("type"))
    // main was never loaded: load it once its version is stored (an earlier load would keep its online URL cached)
    waitFor { versionStored("main") && load("order").getInt("type") == 2 }

    val main = load("main")
    // The sandbox is wsf-offline-package/main/v3, beside the files directory inside the app's data
    // folder.
    val sandbox = File(activity.filesDir.parentFile, "wsf-offline-package/main/v3")
    assertEquals("file:///" + sandbox.absolutePath + "/index.html", main.getString("url"))
    assertEquals("2.3", main.getJSONObject("version").getString("version"))
    assertEquals(3, main.getJSONObject("version").getInt("versionCode"))
    assertTrue(File(sandbox, "index.html").isFile)
    assertFalse(File(sandbox.parentFile, "temp.zip").exists())
    // a package without version.json loads with the version code of the cached version info
    val order = load("order").getJSONObject("version")
    assertEquals(5, order.getInt("versionCode"))
    // With no version.json, the version string falls back to 1.0.0.
    assertEquals("1.0.0", order.getString("version"))
  }

  @Test
  fun forceUpgradeTellsJsAtOnceOrAfterTheDialogWhenTheOldUrlIsInUse() {
    release("main", 4, "force_upgrade")
    release("order", 6, "force_upgrade")
    // init, loads and registration come before the looper idles, so both checks find a loaded URL
    bridge.call("WsfAppModule", "initOfflinePackage", JSONArray().put(JSONObject(
      """{"label":"geek","env":"release","appProjectName":"wanhelp","disable":false,
        "mainPackage":{"h5ProjectName":"main","onlineUrl":"https://h5.example/main"},
        "subPackages":[{"h5ProjectName":"order","onlineUrl":"https://h5.example/order"}]}""")))
    bridge.call("WsfAppModule", "loadOfflinePackage", JSONArray().put(JSONObject().put("h5ProjectName", "main")))
    bridge.call("WsfAppModule", "loadOfflinePackage", JSONArray().put(JSONObject().put("h5ProjectName", "order")))
    // The registered URL carries a query, yet it counts as use of main's online URL.
    bridge.call("WsfAppModule", "registerUrlUsage", JSONArray().put(JSONObject().put("url", "https://h5.example/main?tab=1")))

    // Collects the data of every OfflinePackageEvent the bridge emitted for the given package.
    fun upgraded(name: String) = bridge.events.filter { it.optString("event") == "OfflinePackageEvent" }
      .map { it.getJSONObject("data") }.filter { it.getString("h5ProjectName") == name }
    // Waits for order's event and for main's confirm dialog. Order's online URL was loaded but
    // never registered as in use, so its event comes without a dialog.
    waitFor { upgraded("order").isNotEmpty() && ShadowDialog.getLatestDialog() != null }
    assertEquals("onForceUpgrade", upgraded("order").single().getString("type"))
    assertEquals("https://h5.example/order", upgraded("order").single().getString("oldUrl"))
    // the main package's old URL is in use: JS hears of it only once the user confirms
    assertTrue(upgraded("main").isEmpty())
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("https://h5.example/main", upgraded("main").single().getString("oldUrl"))
    assertEquals("OfflinePackageEvent", bridge.events.last().getString("event"))
    // After the upgrade, main loads from the sandbox as type 2.
    assertEquals(2, load("main").getInt("type"))
  }

  @Test
  fun disabledAppUpdateAndTheCheckedMistakesAnswerAsJsExpects() {
    // The disabled answer is -1; the bridge's number may be an integer or a floating value, so it
    // is compared as a double.
    assertEquals(-1.0, (call("WsfAppModule", "checkAppUpdate", "family", "huawei", "test", 1).value as Number).toDouble(), 0.0)
    val info = call("WsfAppModule", "getAppVersionInfo", "family", "huawei", "test")
    assertTrue(info.isResolved)
    assertNull(info.value)

    val noApp = call("WsfAppModule", "initOfflinePackage", JSONObject("""{"label":"family","appProjectName":"","disable":false}"""))
    // A rejection's code names the missing field: an empty appProjectName gives "appProjectName"
    // and an absent label gives "label".
    assertEquals("appProjectName", noApp.code)
    val noLabel = call("WsfAppModule", "initOfflinePackage", JSONObject("""{"appProjectName":"wanhelp","disable":false}"""))
    assertEquals("label", noLabel.code)
    assertEquals("h5ProjectName", call("WsfAppModule", "loadOfflinePackage", JSONObject()).code)
    assertTrue(call("WsfAppModule", "registerUrlUsage", JSONObject().put("url", "https://h5.example/main")).isResolved)
    assertTrue(call("WsfAppModule", "unregisterUrlUsage", JSONObject().put("url", "https://h5.example/main")).isResolved)

    // disabled, or a name never registered: every field null
    call("WsfAppModule", "initOfflinePackage", JSONObject("""{"label":"family","appProjectName":"wanhelp","disable":true}"""))
    // With disable set to true, main has no URL.
    assertTrue(load("main").isNull("url"))
    init("family")
    val unknown = load("unknown")
    assertTrue(unknown.isNull("url") && unknown.isNull("type") && unknown.isNull("version"))
  }

  @Test
  fun aZipSentInChunksWithNoSizeHeaderDownloadsToItsEnd() {
    val chunked = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    // Length 0 in sendResponseHeaders makes the server use chunked encoding with no Content-Length
    // header; the body is 3000 zero bytes.
    chunked.createContext("/main.zip") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(ByteArray(3000)) } }
    chunked.start()
    val file = File(activity.cacheDir, "main.zip")
    val url = "http://127.0.0.1:${chunked.address.port}/main.zip"
    assertTrue(runBlocking { withTimeout(10_000) { OfflinePackageUtils.downloadZipAndVerify(url, file) } })
    // All 3000 bytes reached the file, so the download read to the end of the stream rather than
    // to a declared size.
    assertEquals(3000L, file.length())
    chunked.stop(0)
  }

  @Test
  fun versionHelpersStripThePrefixCompareByPartAndHashWithMd5() {
    assertEquals("2.1.0", BaseUtil.replaceVersion("v2.1.0"))
    assertEquals("2.1.0", BaseUtil.replaceVersion("2.1.0"))
    // Parts compare as numbers, so 11 beats 2, whereas a text comparison would put 1.0.11 below
    // 1.0.2.
    assertEquals(1, BaseUtil.compareVersion("1.0.11", "1.0.2"))
    // A shorter version equals the same version padded with .0.
    assertEquals(0, BaseUtil.compareVersion("1.2", "1.2.0"))
    // the CDN's qhash/md5 answer is the zip's MD5
    val file = File(activity.cacheDir, "abc").apply { writeText("abc") }
    // The expected value is a lowercase hex digest of the file's three bytes.
    assertEquals("900150983cd24fb0d6963f7d28e17f72", BaseUtil.getFileHash(file.path))
  }

  @Test
  fun selectContactAnswersThePickedContactOrTheCancel() {
    // Registers the fake provider below under the contacts authority, so queries on
    // Phone.CONTENT_URI reach it.
    Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
    val picked = call("WsfContactSelect", "selectContact")
    // A second request made while the first is waiting is rejected at once.
    assertEquals("OPERATION_IN_PROGRESS", call("WsfContactSelect", "selectContact").code)
    val pick = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_PICK, pick.intent.action)
    assertEquals(Phone.CONTENT_URI, pick.intent.data)
    // Returns the URI of phone row 8, as a picker would.
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
      Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 8)))
    val contact = JSBridge.toJson(picked.value) as JSONObject
    // The name comes from row 8, whose contact 42 also owns rows 7 and 9.
    assertEquals("张三", contact.getString("name"))
    val numbers = contact.getJSONArray("phoneNumbers")
    // the number stored twice is sent once
    assertEquals(listOf("+86 138 0000 0001", "13800000000"), (0 until numbers.length()).map { numbers.getString(it) }.sorted())

    val canceled = call("WsfAppModule", "selectContact")
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
    // A cancelled result with no data rejects with USER_CANCELED.
    assertEquals("USER_CANCELED", canceled.code)
  }

  /** The contacts provider's phone rows: _id, contact_id, display_name, number. */
  class Contacts : ContentProvider() {
    /**
     * Row values follow this column order, so indexOf maps a projected column to its value.
     */
    private val columns = listOf(Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER)
    private val rows = listOf(
      listOf(7L, "42", "张三", "13800000000"), listOf(8L, "42", "张三", "+86 138 0000 0001"),
      listOf(9L, "42", "张三", "13800000000"), listOf(10L, "43", "李四", "13900000000"))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
      // For Phone.CONTENT_URI/8 the last segment is 8. For the bare URI the last segment is not a
      // number, so id is null.
      val id = uri.lastPathSegment?.toLongOrNull()
      val cursor = MatrixCursor(projection)
      // With an id, rows match on _id; otherwise they match on contact_id against the first
      // selection argument, so "42" gives rows 7, 8 and 9. A projected column outside the four
      // gives index -1 and throws.
      rows.filter { if (id != null) it[0] == id else it[1] == args!![0] }
        .forEach { row -> cursor.addRow(projection!!.map { row[columns.indexOf(it)] }) }
      return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
  }
}
