/*
 * Exposes one React Native method that opens a gallery or camera picker and settles a promise with
 * the chosen files. `select` reads its options and builds the selection limits with the top-level
 * helpers. For the album source it checks, or requests, media permission before opening the
 * picker; the camera source opens the picker directly. The picker's result, cancel and denial
 * callbacks, and any launch error, all settle the promise through once-only guards. The
 * module-wide `requestActive` flag lets only one selection run at a time, and it is cleared only
 * when that selection's promise settles. Permission results are judged only after the activity is
 * resumed again.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import android.Manifest
import android.Manifest.permission
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.PermissionAwareActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.util.concurrent.atomic.AtomicBoolean

class MediaPickerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "NativeMediaPickerModule"
  /**
   * Module-wide busy flag: it is set when a call starts and cleared only by the first
   * `resolveOnce` or `rejectOnce` of that call, so any later `select` is rejected as busy until
   * then.
   */
  private val requestActive = AtomicBoolean(false)

  @ReactMethod
  fun select(options: ReadableMap, promise: Promise) {
    // The atomic check-and-set makes two overlapping calls unable to both claim the picker.
    if (!requestActive.compareAndSet(false, true)) {
      promise.reject("MEDIA_PICKER_BUSY", "已有媒体选择器正在运行")
      return
    }

    // Per-call guard: the result, cancel, denial and error paths can each try to settle, and only
    // the first one does anything.
    val settled = AtomicBoolean(false)

    fun resolveOnce(result: WritableMap) {
      if (settled.compareAndSet(false, true)) {
        // The busy flag is released inside the `settled` check, so a second settle attempt from
        // this call cannot clear a flag that a newer call has since claimed.
        requestActive.set(false)
        promise.resolve(result)
      }
    }

    fun rejectOnce(code: String, message: String, throwable: Throwable? = null) {
      if (settled.compareAndSet(false, true)) {
        requestActive.set(false)
        if (throwable == null) {
          promise.reject(code, message)
        } else {
          promise.reject(code, message, throwable)
        }
      }
    }

    // Resolves with an empty `files` array; `permissionState` is added only when passed in, so the
    // permission-cancel path in `ensureAlbumPermission` omits it.
    fun resolveEmptySelection(permissionState: String? = null) {
      val result = Arguments.createMap().apply {
        putArray("files", Arguments.createArray())
        if (permissionState != null) {
          putString("permissionState", permissionState)
        }
      }
      resolveOnce(result)
    }

    // The camera branch sets only the permission hooks; the gallery branch also sets the image
    // engine, UI style and selection limits. Only errors thrown while building and launching the
    // picker are caught here.
    fun openPictureSelector(
      source: String,
      activity: FragmentActivity,
      mimeType: Int,
      permissionDeniedListener: OnPermissionDeniedListener,
      callback: OnResultCallbackListener<LocalMedia>,
      selectionLimits: PictureSelectorSelectionLimits,
    ) {
      try {
        if (source == "camera") {
          PictureSelector
            .create(activity)
            .openCamera(mimeType)
            .setPermissionsInterceptListener(PictureSelectorPermissionInterceptor)
            .setPermissionDeniedListener(permissionDeniedListener)
            .forResult(callback)
          // This return keeps the gallery chain below from also running.
          return
        }

        PictureSelector
          .create(activity)
          .openGallery(mimeType)
          .setImageEngine(PictureSelectorGlideEngine)
          .setSelectorUIStyle(createPictureSelectorActionStyle())
          .setAttachViewLifecycle(PictureSelectorInsetsLifecycle)
          .setPermissionsInterceptListener(PictureSelectorPermissionInterceptor)
          .setPermissionDeniedListener(permissionDeniedListener)
          .setSelectionMode(
            // 1 = 单选，2 = 多选
            if (selectionLimits.totalSelectionLimit == 1) {
              SelectModeConfig.SINGLE
            } else {
              SelectModeConfig.MULTIPLE
            },
          )
          .setMaxSelectNum(selectionLimits.maxSelectCount)
          .setMaxVideoSelectNum(selectionLimits.maxVideoSelectCount)
          .isWithSelectVideoImage(!selectionLimits.exclusiveMixed)
          .isMaxSelectEnabledMask(selectionLimits.exclusiveMixed)
          .isPreviewImage(true)
          .isPreviewVideo(true)
          .isDisplayCamera(!selectionLimits.exclusiveMixed)
          .forResult(callback)
      } catch (error: Throwable) {
        // The image cache is trimmed here as well as on the result, cancel and denial paths, so a
        // launch failure also releases it.
        PictureSelectorGlideEngine.trimMemory(reactApplicationContext)
        rejectOnce(
          "MEDIA_PICKER_INTERNAL_ERROR",
          error.message ?: "媒体选择器运行失败",
          error,
        )
      }
    }

    // This check runs before the options are parsed; `rejectOnce` also releases the busy flag
    // claimed above.
    val activity = currentActivity as? FragmentActivity
    if (activity == null) {
      rejectOnce("MEDIA_PICKER_ACTIVITY_UNAVAILABLE", "当前页面无法打开媒体选择器")
      return
    }

    val mediaType = options.getStringOrDefault("mediaType", "image")
    val source = options.getStringOrDefault("source", "album")
    // A `maxCount` of 0 or less becomes 1. The image and video counts default to this floored
    // value, but a passed value is left unfloored here; `resolvePictureSelectorSelectionLimits`
    // floors them.
    val requestedSelectCount = options.getIntOrDefault("maxCount", 1).coerceAtLeast(1)
    val maxImageCount = options.getIntOrDefault("maxImageCount", requestedSelectCount)
    val maxVideoCount = options.getIntOrDefault("maxVideoCount", requestedSelectCount)
    // The empty fallback means that any value other than "exclusive" selects the shared limits.
    val mixedSelectionPolicy = options.getStringOrDefault("mixedSelectionPolicy", "")
    val selectionLimits = resolvePictureSelectorSelectionLimits(
      mediaType = mediaType,
      maxCount = requestedSelectCount,
      maxImageCount = maxImageCount,
      maxVideoCount = maxVideoCount,
      mixedSelectionPolicy = mixedSelectionPolicy,
    )
    // Any unknown `mediaType`, including a missing one, falls back to images, which matches the
    // `else` branches of the permission helpers.
    val mimeType = when (mediaType) {
      "video" -> SelectMimeType.ofVideo()
      "all" -> SelectMimeType.ofAll()
      else -> SelectMimeType.ofImage()
    }

    val callback = object : OnResultCallbackListener<LocalMedia> {
      override fun onResult(result: ArrayList<LocalMedia>) {
        val selectedMedia = result.toList()
        // A kind is null when neither the MIME type nor the path is recognised.
        val selectedKinds = selectedMedia.map { resolveLocalMediaKind(it.mimeType, it.path) }
        // In exclusive mode the returned list is checked again; if it still holds both images and
        // videos, the whole selection is rejected rather than trimmed.
        if (shouldRejectMixedMediaKinds(selectedKinds, selectionLimits.exclusiveMixed)) {
          PictureSelectorGlideEngine.trimMemory(reactApplicationContext)
          rejectOnce(
            "MIXED_MEDIA_SELECTION_UNSUPPORTED",
            "一次选择不能同时包含图片和视频",
          )
          return
        }
        // Example: with exclusive mode, 9 images and 1 video allowed, and a video as the first
        // recognised item, the limit is 1, so `take` keeps only the first file.
        val resolvedLimit = resolveActiveMediaResultLimit(selectedKinds, selectionLimits)

        val files = Arguments.createArray()
        selectedMedia.take(resolvedLimit).forEach { media ->
          val item = Arguments.createMap()
          // `availablePath` is preferred; when it is null or empty, `path` is used instead, and if
          // both are missing the URI is an empty string.
          val resolvedUri = media.availablePath.orEmpty().ifEmpty { media.path.orEmpty() }
          item.putString("uri", resolvedUri)
          item.putString("fileName", media.fileName ?: "")
          item.putString("mimeType", media.mimeType ?: "")
          // Size and duration go out as doubles because the bridge map has no long type.
          item.putDouble("size", media.size.toDouble())
          item.putInt("width", media.width)
          item.putInt("height", media.height)
          item.putDouble("durationMs", media.duration.toDouble())
          files.pushMap(item)
        }

        PictureSelectorGlideEngine.trimMemory(reactApplicationContext)
        val output = Arguments.createMap().apply {
          putArray("files", files)
          // The permission state is read at completion time, so on Android 14 and later it can
          // report "limited" after partial access was granted.
          putString("permissionState", resolveMediaPermissionState(mediaType))
        }
        resolveOnce(output)
      }

      // A cancel resolves with no files instead of rejecting.
      override fun onCancel() {
        PictureSelectorGlideEngine.trimMemory(reactApplicationContext)
        resolveEmptySelection(resolveMediaPermissionState(mediaType))
      }
    }

    // The promise is rejected before the SDK is told through `onCall(false)`. If the SDK then
    // reports a cancel, its resolve is ignored because `settled` is already set.
    val permissionDeniedListener = OnPermissionDeniedListener { _, _, _, permissionDialogCallback ->
      PictureSelectorGlideEngine.trimMemory(reactApplicationContext)
      rejectOnce("MEDIA_PERMISSION_DENIED", "媒体访问权限被拒绝")
      permissionDialogCallback.onCall(false)
    }

    fun startSelection() {
      openPictureSelector(
        source = source,
        activity = activity,
        mimeType = mimeType,
        permissionDeniedListener = permissionDeniedListener,
        callback = callback,
        selectionLimits = selectionLimits,
      )
    }

    // Camera selection skips the album permission flow below.
    if (source == "camera") {
      // 相机入口不预申请相册权限，直接交给 PictureSelector SDK 自己的相机权限链路处理。
      startSelection()
      return
    }

    ensureAlbumPermission(
      activity = activity,
      mediaType = mediaType,
      onGranted = {
        startSelection()
      },
      onCancelled = {
        resolveEmptySelection()
      },
      onDenied = {
        rejectOnce("MEDIA_PERMISSION_DENIED", "媒体访问权限被拒绝")
      },
    )
  }

  /**
   * Leads to exactly one of three outcomes. If the permissions are already usable it grants at
   * once. An activity that cannot request permissions leads to denial without asking. Otherwise it
   * requests them and decides once the activity is resumed.
   */
  private fun ensureAlbumPermission(
    activity: FragmentActivity,
    mediaType: String,
    onGranted: () -> Unit,
    onCancelled: () -> Unit,
    onDenied: () -> Unit,
  ) {
    val permissions = resolveAlbumPermissions(mediaType)
    if (PictureSelectorPermissionInterceptor.hasUsablePermissions(activity, permissions)) {
      onGranted()
      return
    }

    val permissionAwareActivity = activity as? PermissionAwareActivity
    if (permissionAwareActivity == null) {
      onDenied()
      return
    }

    permissionAwareActivity.requestPermissions(
      permissions,
      MEDIA_PERMISSION_REQUEST_CODE,
    ) { requestCode, callbackPermissions, grantResults ->
      if (requestCode != MEDIA_PERMISSION_REQUEST_CODE) {
        return@requestPermissions false
      }

      // 这里只记录回调结果，等当前页面重新进入 Resumed 后再做最终判定。
      val callbackPermissionsUsable = hasUsablePictureSelectorPermissions(
        sdkInt = Build.VERSION.SDK_INT,
        requiredPermissions = permissions,
      ) { permission ->
        val index = callbackPermissions.indexOf(permission)
        index >= 0 && grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED
      }
      Log.i(
        LOG_TAG,
        "media permission callback permissions=${callbackPermissions.contentToString()}, results=${grantResults.contentToString()}, usable=$callbackPermissionsUsable",
      )

      // The final decision is posted to run after resume. It then checks the live permission
      // state, and either that state or the callback result is enough to grant.
      runWhenActivityResumed(activity) {
        val systemPermissionsUsable = PictureSelectorPermissionInterceptor.hasUsablePermissions(activity, permissions)
        Log.i(
          LOG_TAG,
          "media permission resumed systemUsable=$systemPermissionsUsable callbackUsable=$callbackPermissionsUsable",
        )

        if (systemPermissionsUsable || callbackPermissionsUsable) {
          onGranted()
        } else if (shouldTreatMissingAlbumAccessAsCancellation(Build.VERSION.SDK_INT)) {
          onCancelled()
        } else {
          onDenied()
        }
      }
      true
    }
  }

  /**
   * Posting to the main looper runs the check after the current callback returns. If the activity
   * is already resumed the action runs at once; otherwise a one-shot observer removes itself
   * before acting, so the action runs a single time.
   */
  private fun runWhenActivityResumed(activity: FragmentActivity, action: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
      if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        action()
        return@post
      }

      activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
          owner.lifecycle.removeObserver(this)
          action()
        }
      })
    }
  }

  private fun resolveAlbumPermissions(mediaType: String): Array<String> {
    return resolveAlbumPermissionsForSdk(Build.VERSION.SDK_INT, mediaType)
  }

  /**
   * Below Android 14 this always returns "granted". From 14 on, it returns "limited" only when
   * user-selected access is granted but not every full permission for the type is. For example,
   * with "all", images granted, video not, and partial access granted, it returns "limited".
   */
  fun resolveMediaPermissionState(mediaType: String): String {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return "granted"
    }

    val hasPartialVisualPermission =
      ContextCompat.checkSelfPermission(
        reactApplicationContext,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
      ) == PackageManager.PERMISSION_GRANTED

    val requiredPermissions = when (mediaType) {
      "video" -> listOf(Manifest.permission.READ_MEDIA_VIDEO)
      "all" -> listOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO,
      )
      else -> listOf(Manifest.permission.READ_MEDIA_IMAGES)
    }

    val hasFullAccess = requiredPermissions.all { permission ->
      ContextCompat.checkSelfPermission(reactApplicationContext, permission) == PackageManager.PERMISSION_GRANTED
    }

    return if (hasPartialVisualPermission && !hasFullAccess) {
      "limited"
    } else {
      "granted"
    }
  }

  /**
   * Values are trimmed, and blank ones take the fallback, so "  video " gives "video" and "   "
   * gives the fallback.
   */
  private fun ReadableMap.getStringOrDefault(key: String, fallback: String): String {
    if (!hasKey(key) || isNull(key)) return fallback
    return getString(key)?.trim().orEmpty().ifEmpty { fallback }
  }

  private fun ReadableMap.getIntOrDefault(key: String, fallback: Int): Int {
    if (!hasKey(key) || isNull(key)) return fallback
    // Numbers are read as doubles and truncated, so 2.9 becomes 2.
    return getDouble(key).toInt()
  }

  companion object {
    private const val LOG_TAG = "NativeMediaPicker"
    /**
     * Matched against the `requestCode` in the permission callback, so results from other requests
     * are passed over.
     */
    private const val MEDIA_PERMISSION_REQUEST_CODE = 7241
  }
}

/**
 * The permission set depends on the SDK level passed in. Level 34 and up adds user-selected visual
 * access, level 33 uses media-specific permissions, and anything older uses external storage read.
 */
internal fun resolveAlbumPermissionsForSdk(sdkInt: Int, mediaType: String): Array<String> {
  return when {
    sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
      when (mediaType) {
        "video" -> arrayOf(
          permission.READ_MEDIA_VIDEO,
          permission.READ_MEDIA_VISUAL_USER_SELECTED
        )
        "all" -> arrayOf(
          permission.READ_MEDIA_IMAGES,
          permission.READ_MEDIA_VIDEO,
          permission.READ_MEDIA_VISUAL_USER_SELECTED
        )
        else -> arrayOf(
          permission.READ_MEDIA_IMAGES,
          permission.READ_MEDIA_VISUAL_USER_SELECTED
        )
      }
    }
    sdkInt >= Build.VERSION_CODES.TIRAMISU -> {
      when (mediaType) {
        "video" -> arrayOf(permission.READ_MEDIA_VIDEO)
        "all" -> arrayOf(
          permission.READ_MEDIA_IMAGES,
          permission.READ_MEDIA_VIDEO
        )
        else -> arrayOf(permission.READ_MEDIA_IMAGES)
      }
    }
    else -> arrayOf(permission.READ_EXTERNAL_STORAGE)
  }
}

/**
 * In exclusive "all" mode the image and video counts are used separately, so 9 and 0 give 9 and 1.
 * Otherwise both limits equal `maxCount` floored at 1, and the per-kind counts are ignored.
 */
internal fun resolvePictureSelectorSelectionLimits(
  mediaType: String,
  maxCount: Int,
  maxImageCount: Int,
  maxVideoCount: Int,
  mixedSelectionPolicy: String
): PictureSelectorSelectionLimits {
  val normalizedMaxCount = maxCount.coerceAtLeast(1)
  return if (mediaType == "all" && mixedSelectionPolicy == "exclusive") {
    PictureSelectorSelectionLimits(
      exclusiveMixed = true,
      maxSelectCount = maxImageCount.coerceAtLeast(1),
      maxVideoSelectCount = maxVideoCount.coerceAtLeast(1)
    )
  } else {
    PictureSelectorSelectionLimits(
      exclusiveMixed = false,
      maxSelectCount = normalizedMaxCount,
      maxVideoSelectCount = normalizedMaxCount
    )
  }
}

/**
 * The lowercased MIME type is checked first. If it is not recognised, the path is tested after
 * cutting off any query part and lowercasing it, so "clip.MP4?x=1" is tested as "clip.mp4". If
 * neither is recognised, the result is null.
 */
internal fun resolveLocalMediaKind(mimeType: String?, path: String?): String? {
  val normalizedMimeType = (mimeType ?: "").lowercase()
  if (PictureMimeType.isHasImage(normalizedMimeType)) {
    return "image"
  }
  if (PictureMimeType.isHasVideo(normalizedMimeType)) {
    return "video"
  }

  val normalizedPath = (path ?: "").substringBefore('?').lowercase()
  return when {
    PictureMimeType.isUrlHasImage(normalizedPath) -> "image"
    PictureMimeType.isUrlHasVideo(normalizedPath) -> "video"
    else -> null
  }
}

internal fun shouldRejectMixedMediaKinds(
  selectedKinds: List<String?>,
  exclusiveMixed: Boolean
): Boolean {
  // Outside exclusive mode this never rejects. Null kinds are dropped, so unrecognised items
  // cannot cause a rejection.
  if (!exclusiveMixed) return false
  val uniqueKinds = selectedKinds.filterNotNull().toSet()
  return uniqueKinds.contains("image") && uniqueKinds.contains("video")
}

internal fun resolveActiveMediaResultLimit(
  selectedKinds: List<String?>,
  limits: PictureSelectorSelectionLimits
): Int {
  // The first non-null kind decides the limit. An empty list or all-null kinds give
  // `maxSelectCount`.
  return if (limits.exclusiveMixed && selectedKinds.firstOrNull { it != null } == "video") {
    limits.maxVideoSelectCount
  } else {
    limits.maxSelectCount
  }
}

/**
 * This is true from Android 14 (API 34) on, which makes `ensureAlbumPermission` resolve as
 * cancelled instead of rejecting.
 */
internal fun shouldTreatMissingAlbumAccessAsCancellation(sdkInt: Int): Boolean {
  return sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}
