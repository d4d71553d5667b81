/*
 * Rewrites a captured JPEG so its pixels are upright and its EXIF orientation says normal.
 * normalizeJpeg resolves the input path, decodes the image and reads its orientation tag.
 * createNormalizedBitmap turns that tag into a matrix, and writeJpeg saves the result at quality
 * 100 to a new file in the cache. The promise then resolves with the path, URI, dimensions and
 * byte size read back from that file. Every failure rejects with the single
 * CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED code.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal const val CAMERA_CAPTURE_IMAGE_MODULE_NAME = "CameraCaptureImageModule"

internal const val CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED = "CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED"

class CameraCaptureImageModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = CAMERA_CAPTURE_IMAGE_MODULE_NAME

  @ReactMethod
  fun normalizeJpeg(sourcePath: String, promise: Promise) {
    try {
      val sourceFile = File(normalizeInputPath(sourcePath))
      if (!sourceFile.exists() || !sourceFile.isFile) {
        promise.reject(CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED, "source image not found")
        return
      }

      val sourceBitmap = BitmapFactory.decodeFile(sourceFile.absolutePath)
      if (sourceBitmap == null) {
        promise.reject(CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED, "source image decode failed")
        return
      }

      // The output file is created outside the inner try so that its catch can delete a partly
      // written file.
      val outputFile = createOutputFile()
      try {
        val orientation = ExifInterface(sourceFile.absolutePath)
          .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val normalizedBitmap = createNormalizedBitmap(sourceBitmap, orientation)
        writeJpeg(normalizedBitmap, outputFile)
        // For a normal or unknown orientation, createNormalizedBitmap returns the source bitmap
        // itself, so only a newly made bitmap is recycled here; otherwise the same bitmap would be
        // recycled twice.
        if (normalizedBitmap != sourceBitmap) {
          normalizedBitmap.recycle()
        }
        sourceBitmap.recycle()

        // The pixels are already rotated, so the tag is set to normal to keep EXIF-aware readers
        // from rotating the image a second time.
        ExifInterface(outputFile.absolutePath).apply {
          setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())
          saveAttributes()
        }

        promise.resolve(Arguments.createMap().apply {
          putString("path", outputFile.absolutePath)
          putString("uri", Uri.fromFile(outputFile).toString())
          // Dimensions are read back from the written file, so they reflect the rotation: a
          // 4000x3000 source tagged ROTATE_90 reports 3000x4000.
          putInt("width", readImageWidth(outputFile))
          putInt("height", readImageHeight(outputFile))
          putDouble("fileSize", outputFile.length().toDouble())
        })
      } catch (error: Exception) {
        outputFile.delete()
        if (!sourceBitmap.isRecycled) {
          sourceBitmap.recycle()
        }
        promise.reject(
          CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED,
          error.message ?: "normalize image failed",
          error
        )
      }
    } catch (error: Exception) {
      // Failures outside the inner try land here, such as a bad path or an error while creating
      // the output file, and leave no output file to delete.
      promise.reject(
        CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED,
        error.message ?: "normalize image failed",
        error
      )
    }
  }

  private fun normalizeInputPath(path: String): String {
    val trimmedPath = path.trim()
    return if (trimmedPath.startsWith("file://")) {
      Uri.parse(trimmedPath).path.orEmpty()
    } else {
      trimmedPath
    }
  }

  private fun createOutputFile(): File {
    // Outputs go into a camera_capture folder in the cache, and each file name carries a
    // millisecond timestamp.
    val outputDir = File(reactApplicationContext.cacheDir, "camera_capture")
    if (!outputDir.exists()) {
      outputDir.mkdirs()
    }
    return File(outputDir, "camera_capture_${System.currentTimeMillis()}.jpg")
  }

  /**
   * Turns each EXIF orientation into the transform that undoes it; for example, TRANSPOSE becomes
   * a 90° rotation followed by a horizontal mirror.
   */
  private fun createNormalizedBitmap(sourceBitmap: Bitmap, orientation: Int): Bitmap {
    val matrix = Matrix()

    when (orientation) {
      ExifInterface.ORIENTATION_NORMAL -> return sourceBitmap
      ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
      ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
      ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
      ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
      ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
        matrix.setRotate(180f)
        matrix.postScale(-1f, 1f)
      }
      ExifInterface.ORIENTATION_TRANSPOSE -> {
        matrix.setRotate(90f)
        matrix.postScale(-1f, 1f)
      }
      ExifInterface.ORIENTATION_TRANSVERSE -> {
        matrix.setRotate(-90f)
        matrix.postScale(-1f, 1f)
      }
      else -> return sourceBitmap
    }

    // Passing the full bounds with filtering on applies the matrix to the whole image and returns
    // a new bitmap of the rotated size.
    return Bitmap.createBitmap(
      sourceBitmap,
      0,
      0,
      sourceBitmap.width,
      sourceBitmap.height,
      matrix,
      true
    )
  }

  @Throws(IOException::class)
  private fun writeJpeg(bitmap: Bitmap, outputFile: File) {
    // use closes the stream even if encoding fails, and a false result from compress is turned
    // into an exception so the caller's catch deletes the file.
    FileOutputStream(outputFile).use { outputStream ->
      if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
        throw IllegalStateException("jpeg encode failed")
      }
    }
  }

  /**
   * inJustDecodeBounds reads only the header without allocating pixels; if decoding fails,
   * outWidth stays at -1.
   */
  private fun readImageWidth(file: File): Int {
    val options = BitmapFactory.Options().apply {
      inJustDecodeBounds = true
    }
    BitmapFactory.decodeFile(file.absolutePath, options)
    return options.outWidth
  }

  private fun readImageHeight(file: File): Int {
    val options = BitmapFactory.Options().apply {
      inJustDecodeBounds = true
    }
    BitmapFactory.decodeFile(file.absolutePath, options)
    return options.outHeight
  }
}
