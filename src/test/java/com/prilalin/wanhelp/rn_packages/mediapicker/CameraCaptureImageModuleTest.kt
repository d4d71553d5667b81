/*
 * Runs CameraCaptureImageModule's normalizeJpeg through the React bridge under Robolectric, using
 * JPEGs written to the activity's cache directory. Each test builds the main activity, whose
 * application exposes the bridge, calls the method with a path, and reads the returned
 * PromiseImpl: resolved values as JSON, rejections by code.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import android.graphics.Bitmap
import android.media.ExifInterface
import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraCaptureImageModuleTest {
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val bridge: JSBridge
    get() = (activity.application as MainApplication).reactNativeHost.reactContext.bridge

  /**
   * Passes the path as the only argument; the tests read the promise's value or code right after
   * the call, without idling any looper.
   */
  private fun normalize(path: String) =
    bridge.call("CameraCaptureImageModule", "normalizeJpeg", JSONArray().put(path)) as PromiseImpl

  @Test
  fun normalizeJpegBakesTheExifRotationIntoAnUprightJpeg() {
    // 40x20, tagged "rotate 90° clockwise to view": the upright JPEG is 20x40
    val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
    val source = File(activity.cacheDir, "shot.jpg")
    source.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    // Only the EXIF tag asks for rotation; the stored pixels stay 40 wide and 20 tall.
    ExifInterface(source.absolutePath).apply {
      setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
      saveAttributes()
    }

    val result = JSBridge.toJson(normalize("file://" + source.absolutePath).value) as JSONObject
    val output = File(result.getString("path"))
    assertEquals("file://" + output.absolutePath, result.getString("uri"))
    assertEquals(20, result.getInt("width"))
    assertEquals(40, result.getInt("height"))
    // fileSize arrives as a JS number, so it is compared as a double against the written file's
    // length, with zero tolerance.
    assertEquals(output.length().toDouble(), result.getDouble("fileSize"), 0.0)
    assertEquals(
      ExifInterface.ORIENTATION_NORMAL,
      ExifInterface(output.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1),
    )
  }

  @Test
  fun normalizeJpegRejectsMissingFilesAndFolders() {
    // A path that does not exist and a directory must both reject with the same code; the path is
    // the assertion message, so a failure shows which case broke.
    for (path in listOf(File(activity.cacheDir, "missing.jpg").absolutePath, activity.cacheDir.absolutePath)) {
      assertEquals(path, "CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED", normalize(path).code)
    }
  }
}
