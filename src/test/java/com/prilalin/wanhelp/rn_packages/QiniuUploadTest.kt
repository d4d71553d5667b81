/*
 * Exercises the upload module's upload and cancel methods against a local upload server that
 * writes into a temporary bucket folder. The server and the activity-backed bridge are both lazy,
 * so each test starts them on first use, and the server is closed after every test. Promises are
 * settled by polling: await idles the main looper until the promise settles or 20 s pass, which
 * lets background upload work post its result.
 */
package com.prilalin.wanhelp.rn_packages

import android.os.Looper
import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qiniu.localserver.QiniuUploadServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.Base64
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class QiniuUploadTest {
  @get:Rule val folder = TemporaryFolder()
  /**
   * Lazy so that the bucket folder is made only after the TemporaryFolder rule has created its
   * root.
   */
  private val server by lazy { QiniuUploadServer(folder.newFolder("bucket")) }
  private val bridge: JSBridge by lazy {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    (activity.application as MainApplication).reactNativeHost.reactContext.bridge
  }
  private val policy = Base64.getUrlEncoder().encodeToString("""{"scope":"avatars","deadline":4102444800}""".toByteArray())
  /**
   * The token is three colon-separated parts, the last being the URL-safe Base64 policy holding
   * the scope and the deadline.
   */
  private val token = "ak:sign:$policy"

  @After fun stop() = server.close()

  private fun upload(options: JSONObject): PromiseImpl =
    bridge.call("QiniuSdkReactNative", "upload", JSONArray().put(options)) as PromiseImpl

  private fun PromiseImpl.await(): PromiseImpl = apply {
    val deadline = System.currentTimeMillis() + 20_000
    // After 20 s a promise that is still pending is returned as it is.
    while (!isSettled && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  private fun options(file: File, host: String) = JSONObject().put("filePath", "file://" + file.path).put("upToken", token)
    .put("key", "u1/avatar.png").put("domain", " https://cdn.example.com/ ").put("taskId", "t1")
    .put("mimeType", "image/png").put("uploadHosts", JSONArray().put(host))

  @Test
  fun uploadSendsTheFileReportsProgressAndResolvesItsUrlAndHash() {
    // The seeded generator gives the same 300 000 bytes on every run.
    val bytes = Random(7).nextBytes(300_000)
    val file = folder.newFile("avatar.png").apply { writeBytes(bytes) }
    val result = JSBridge.toJson(upload(options(file, server.host)).await().value) as JSONObject

    // The expected hash is one prefix byte followed by the SHA-1 of the whole content, in URL-safe
    // Base64.
    val hash = Base64.getUrlEncoder().encodeToString(byteArrayOf(0x16) + MessageDigest.getInstance("SHA-1").digest(bytes))
    assertEquals("success", result.getString("status"))
    assertEquals("u1/avatar.png", result.getString("aid"))
    // The url joins the trimmed domain, without its trailing slash, to the key.
    assertEquals("https://cdn.example.com/u1/avatar.png", result.getString("url"))
    assertEquals(hash, result.getString("hash"))
    assertEquals("u1/avatar.png", result.getJSONObject("response").getString("key"))
    assertArrayEquals(bytes, File(folder.root, "bucket/u1/avatar.png").readBytes())
    val progress = bridge.events.filter { it.getString("event") == "QiniuUploadProgress" }.map { it.getJSONObject("data") }
    // The last progress event reports 1.0 and carries the task id from the options.
    assertEquals(1.0, progress.last().getDouble("percent"), 0.0)
    assertEquals("t1", progress.last().getString("taskId"))
  }

  @Test
  fun missingParamsAFileThatIsGoneAndARefusedTokenReject() {
    val file = folder.newFile("a.txt").apply { writeText("a") }
    for (absent in listOf("filePath", "upToken")) {
      val options = options(file, server.host).apply { remove(absent) }
      // A missing required option is rejected at once, without awaiting, so the check runs before
      // any upload work starts.
      assertEquals("QINIU_UPLOAD_INVALID_PARAMS", upload(options).code)
    }
    // A file that does not exist passes the parameter check and fails only once the upload runs,
    // hence the await.
    val gone = upload(options(File(folder.root, "gone.png"), server.host)).await()
    assertEquals("QINIU_UPLOAD_FAILED", gone.code)
    val expired = Base64.getUrlEncoder().encodeToString("""{"scope":"avatars","deadline":1}""".toByteArray())
    val refused = upload(options(file, server.host).put("upToken", "ak:sign:$expired")).await()
    // The server refuses the policy with deadline 1, and its message comes through as the
    // rejection message.
    assertEquals("QINIU_UPLOAD_FAILED" to "expired token", refused.code to refused.message)
  }

  @Test
  fun cancelRejectsTheRunningUploadAndTheTaskIdCanUploadAgain() {
    val file = folder.newFile("big.bin").apply { writeBytes(ByteArray(100_000)) }
    // A host that takes the connection but never answers, until it is closed after the cancel.
    val silent = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
    val running = upload(options(file, "http://127.0.0.1:${silent.localPort}"))
    // cancel settles at once with true for the running task id.
    assertEquals(true, (bridge.call("QiniuSdkReactNative", "cancel", JSONArray().put("t1")) as PromiseImpl).value)
    silent.close()
    assertEquals("QINIU_UPLOAD_CANCELLED", running.await().code)

    // Uploading again with t1 after the cancel succeeds, so a cancelled task id does not block a
    // new upload.
    assertEquals("success", (JSBridge.toJson(upload(options(file, server.host)).await().value) as JSONObject).getString("status"))
  }
}
