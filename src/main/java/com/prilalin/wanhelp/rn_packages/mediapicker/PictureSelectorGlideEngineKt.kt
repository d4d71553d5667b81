@file:JvmName("PictureSelectorGlideEngineKt")

package com.prilalin.wanhelp.rn_packages.mediapicker

import android.content.ContentResolver
import android.os.Build

/**
 * First match wins. Q+ content URIs use loadThumbnail. Content or file URIs on O_MR1+ use a scaled
 * frame. Content URIs on N+ use the legacy MediaStore thumbnail. Everything else, including a null
 * scheme, goes to Glide.
 */
fun resolveVideoThumbnailStrategy(
    apiLevel: Int,
    uriScheme: String?,
    isVideo: Boolean
): VideoThumbnailStrategy =
    when {
        !isVideo -> VideoThumbnailStrategy.GLIDE
        apiLevel >= Build.VERSION_CODES.Q && uriScheme == ContentResolver.SCHEME_CONTENT ->
            VideoThumbnailStrategy.LOAD_THUMBNAIL
        apiLevel >= Build.VERSION_CODES.O_MR1 &&
            uriScheme == ContentResolver.SCHEME_CONTENT ||
            apiLevel >= Build.VERSION_CODES.O_MR1 &&
            uriScheme == ContentResolver.SCHEME_FILE -> VideoThumbnailStrategy.SCALED_FRAME
        apiLevel >= Build.VERSION_CODES.N &&
            uriScheme == ContentResolver.SCHEME_CONTENT ->
            VideoThumbnailStrategy.MEDIA_STORE
        else -> VideoThumbnailStrategy.GLIDE
    }

/**
 * How a grid cell gets a video thumbnail; GLIDE is also the fallback when another way yields no bitmap.
 */
enum class VideoThumbnailStrategy {
    GLIDE,
    LOAD_THUMBNAIL,
    SCALED_FRAME,
    MEDIA_STORE
}
