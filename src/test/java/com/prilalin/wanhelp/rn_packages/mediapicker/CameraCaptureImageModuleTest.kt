package com.prilalin.wanhelp.rn_packages.mediapicker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraCaptureImageModuleTest {
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val bridge: JSBridge
    get() = (activity.application as MainApplication).reactNativeHost.reactContext.bridge

  private fun normalize(path: String) =
    bridge.call("CameraCaptureImageModule", "normalizeJpeg", JSONArray().put(path)) as PromiseImpl

  @Test
  fun normalizeJpegBakesTheExifRotationIntoAnUprightJpeg() {
    // 40x20, left half red, right half blue, tagged "rotate 90° clockwise to view"
    val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply {
      eraseColor(Color.RED)
      for (x in 20 until 40) for (y in 0 until 20) setPixel(x, y, Color.BLUE)
    }
    val source = File(activity.cacheDir, "shot.jpg")
    source.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    ExifInterface(source.absolutePath).apply {
      setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
      saveAttributes()
    }

    val result = JSBridge.toJson(normalize("file://" + source.absolutePath).value) as JSONObject
    val output = File(result.getString("path"))
    assertEquals("file://" + output.absolutePath, result.getString("uri"))
    assertEquals(20, result.getInt("width"))
    assertEquals(40, result.getInt("height"))
    assertEquals(output.length().toDouble(), result.getDouble("fileSize"), 0.0)
    assertEquals(
      ExifInterface.ORIENTATION_NORMAL,
      ExifInterface(output.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1),
    )
    // turned clockwise, the red left half is now on top
    val upright = BitmapFactory.decodeFile(output.absolutePath)
    assertTrue(Color.red(upright.getPixel(10, 5)) > 200 && Color.blue(upright.getPixel(10, 5)) < 60)
    assertTrue(Color.blue(upright.getPixel(10, 35)) > 200 && Color.red(upright.getPixel(10, 35)) < 60)
  }

  @Test
  fun normalizeJpegRejectsMissingAndUnreadableFiles() {
    val notAnImage = File(activity.cacheDir, "note.jpg").apply { writeText("not a picture") }
    for (path in listOf(File(activity.cacheDir, "missing.jpg").absolutePath, activity.cacheDir.absolutePath, notAnImage.absolutePath)) {
      assertEquals(path, "CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED", normalize(path).code)
    }
  }
}
