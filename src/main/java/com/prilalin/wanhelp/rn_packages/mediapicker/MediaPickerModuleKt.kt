package com.prilalin.wanhelp.rn_packages.mediapicker

import android.Manifest.permission
import android.os.Build
import com.luck.picture.lib.config.PictureMimeType

/**
 * API 34+ also requests the partial-access permission. API 33 splits images and video. Older
 * levels use one storage permission for every type. Unknown media types are treated as images.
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

internal fun resolvePictureSelectorSelectionLimits(
  mediaType: String,
  maxCount: Int,
  maxImageCount: Int,
  maxVideoCount: Int,
  mixedSelectionPolicy: String
): PictureSelectorSelectionLimits {
  // Values below 1 become 1, so 0 or -3 gives 1.
  val normalizedMaxCount = maxCount.coerceAtLeast(1)
  // Only "all" with "exclusive" uses separate image and video caps, and maxCount is then ignored.
  // Otherwise both caps equal maxCount.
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
 * The MIME type wins. The path fallback drops any query string first, so "A.MP4?x=1" is checked as
 * "a.mp4".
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
  if (!exclusiveMixed) return false
  // Items of unknown kind (null) are ignored.
  val uniqueKinds = selectedKinds.filterNotNull().toSet()
  return uniqueKinds.contains("image") && uniqueKinds.contains("video")
}

internal fun resolveActiveMediaResultLimit(
  selectedKinds: List<String?>,
  limits: PictureSelectorSelectionLimits
): Int {
  // The first item of known kind picks the cap. An empty or all-null list uses the image cap.
  return if (limits.exclusiveMixed && selectedKinds.firstOrNull { it != null } == "video") {
    limits.maxVideoSelectCount
  } else {
    limits.maxSelectCount
  }
}

/**
 * True only from API 34, the level where partial album access is requested above.
 */
internal fun shouldTreatMissingAlbumAccessAsCancellation(sdkInt: Int): Boolean {
  return sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}
