/*
 * Loads the picker's images through Glide, with each entry point picking its own target size and
 * crop, and gives video grid cells a separate bounded thumbnail path. loadGridImage tags the cell
 * with its URL and asks resolveVideoThumbnailStrategy how to load it. A GLIDE result goes straight
 * to Glide; the other strategies build a bitmap on a two-thread pool and post it back to the main
 * thread. There, the view's tag is checked again, and the cell falls back to Glide when no bitmap
 * came back. The pool and the main-thread handler are shared state for all callers of this
 * singleton.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import android.annotation.SuppressLint
import android.content.ComponentCallbacks2
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Size
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.engine.ImageEngine
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * PictureSelector image loading engine backed by Glide.
 */
@SuppressLint("CheckResult")
object PictureSelectorGlideEngine : ImageEngine {

    /**
     * Shared by every load: RGB_565 uses two bytes per pixel instead of four, the disk cache keeps
     * the resized result rather than the source, and the memory cache is bypassed.
     */
    private val thumbnailOptions = RequestOptions()
        .format(DecodeFormat.PREFER_RGB_565)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .skipMemoryCache(true)
        .dontAnimate()

    /**
     * Bounds the decode to the screen's pixel size and fits the whole image inside it without
     * cropping.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        val display = context.resources.displayMetrics
        Glide.with(context)
            .load(url)
            .apply(thumbnailOptions)
            .override(display.widthPixels, display.heightPixels)
            .fitCenter()
            .into(imageView)
    }

    /**
     * coerceAtLeast(1) keeps a zero or negative bound from reaching override: a maxWidth of 0
     * becomes 1.
     */
    override fun loadImage(
        context: Context,
        imageView: ImageView,
        url: String,
        maxWidth: Int,
        maxHeight: Int
    ) {
        Glide.with(context)
            .load(url)
            .apply(thumbnailOptions)
            .override(maxWidth.coerceAtLeast(1), maxHeight.coerceAtLeast(1))
            .fitCenter()
            .into(imageView)
    }

    /**
     * Album covers are always decoded at a fixed square size and center-cropped to fill it.
     */
    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .apply(thumbnailOptions)
            .override(ALBUM_COVER_SIZE_PX, ALBUM_COVER_SIZE_PX)
            .centerCrop()
            .into(imageView)
    }

    /**
     * Each cell is a square one quarter of the screen wide. For example, 1080 pixels wide gives
     * 270 pixels, and a very narrow display still gives at least 1.
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        val display = context.resources.displayMetrics
        val thumbnailSize = (display.widthPixels / GALLERY_COLUMN_COUNT).coerceAtLeast(1)
        // The tag must be set before any async work, because the posted result compares it to
        // decide whether the recycled view still shows this URL.
        imageView.tag = url

        if (loadBoundedVideoThumbnail(context, url, imageView, thumbnailSize)) return
        loadGridImageWithGlide(context, url, imageView, thumbnailSize)
    }

    private fun loadGridImageWithGlide(
        context: Context,
        url: String,
        imageView: ImageView,
        thumbnailSize: Int
    ) {
        Glide.with(context)
            .load(url)
            .apply(thumbnailOptions)
            .override(thumbnailSize, thumbnailSize)
            .centerCrop()
            .into(imageView)
    }

    /**
     * Returns true when the cell was handed to the background pool, and false when the caller
     * should load it through Glide.
     */
    private fun loadBoundedVideoThumbnail(
        context: Context,
        url: String,
        imageView: ImageView,
        thumbnailSize: Int
    ): Boolean {
        val uri = Uri.parse(url)
        val resolver = context.applicationContext.contentResolver
        // A URI the resolver cannot read yields null here, so detection falls back to the file
        // extension.
        val mimeType = runCatching { resolver.getType(uri) }.getOrNull()
        val isVideo = mimeType?.startsWith("video/") == true || isVideoFileUrl(url)
        val strategy = resolveVideoThumbnailStrategy(Build.VERSION.SDK_INT, uri.scheme, isVideo)
        if (strategy == VideoThumbnailStrategy.GLIDE) return false

        // Cancels any Glide request still bound to this recycled view and blanks it, so neither
        // the old request nor the old picture can appear over the pending thumbnail.
        Glide.with(context).clear(imageView)
        imageView.setImageDrawable(null)
        // The worker holds the view only weakly, so a queued task does not keep a destroyed
        // screen's views alive.
        val targetRef = WeakReference(imageView)
        try {
            videoThumbnailExecutor.execute {
                val bitmap = when (strategy) {
                    VideoThumbnailStrategy.LOAD_THUMBNAIL ->
                        runCatching {
                            // A failure from the resolver becomes null, which later sends the cell
                            // to Glide.
                            resolver.loadThumbnail(uri, Size(thumbnailSize, thumbnailSize), null)
                        }.getOrNull()

                    VideoThumbnailStrategy.SCALED_FRAME ->
                        loadScaledVideoFrame(context.applicationContext, uri, thumbnailSize)

                    VideoThumbnailStrategy.MEDIA_STORE ->
                        loadLegacyMediaStoreThumbnail(context.applicationContext, uri, thumbnailSize)

                    // Only reached for type completeness, since GLIDE returned earlier.
                    VideoThumbnailStrategy.GLIDE -> null
                }

                // A fast scroll may have bound this recycled ImageView to another
                // item before the worker completes.
                mainHandler.post {
                    val view = targetRef.get() ?: return@post
                    if (view.tag != url) return@post
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap)
                    } else {
                        // Runs on the main thread, so the Glide request starts from the same
                        // thread as the normal path.
                        loadGridImageWithGlide(view.context, url, view, thumbnailSize)
                    }
                }
            }
        } catch (_: RejectedExecutionException) {
            // A full queue refuses the task, so this cell goes to Glide at once instead of staying
            // blank.
            return false
        }
        // The task was queued, so the caller must not also start Glide.
        return true
    }

    private fun loadScaledVideoFrame(context: Context, uri: Uri, targetSize: Int): Bitmap? {
        // getScaledFrameAtTime exists only from API 27, so older devices get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) return null

        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            // Takes the sync frame closest to time zero and scales it to fit within a square of
            // targetSize on each side.
            retriever.getScaledFrameAtTime(
                0L,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                targetSize,
                targetSize
            )
        } catch (_: RuntimeException) {
            // Missing, unreadable or unsupported media must keep the normal
            // Glide fallback path instead of crashing the gallery.
            null
        } finally {
            retriever.release()
        }
    }

    private fun loadLegacyMediaStoreThumbnail(
        context: Context,
        uri: Uri,
        targetSize: Int
    ): Bitmap? {
        // A URI whose last segment does not end in a number cannot be looked up, so the result is
        // null.
        val videoId = resolveMediaStoreId(uri) ?: return null
        @Suppress("DEPRECATION")
        val original = MediaStore.Video.Thumbnails.getThumbnail(
            context.contentResolver,
            videoId,
            MediaStore.Video.Thumbnails.MINI_KIND,
            null
        ) ?: return null

        // A thumbnail already within the square is returned unscaled.
        if (original.width <= targetSize && original.height <= targetSize) return original
        // The smaller ratio fits both sides. For a 512x384 thumbnail and a target of 270, the
        // scale is 0.527 and the result is 270x202.
        val scale = minOf(
            targetSize.toFloat() / original.width,
            targetSize.toFloat() / original.height
        )
        val scaled = Bitmap.createScaledBitmap(
            original,
            (original.width * scale).toInt().coerceAtLeast(1),
            (original.height * scale).toInt().coerceAtLeast(1),
            true
        )
        // Recycles the source only when a new bitmap was made, because createScaledBitmap can hand
        // back the same instance.
        if (scaled !== original) original.recycle()
        return scaled
    }

    /**
     * Takes the digits after the last colon in the last segment. Both ".../video/media/42" and a
     * segment "video:42" give 42.
     */
    private fun resolveMediaStoreId(uri: Uri): Long? =
        uri.lastPathSegment?.substringAfterLast(':')?.toLongOrNull()

    private fun isVideoFileUrl(url: String): Boolean {
        // Drops the query and ignores case, so "clip.MP4?x=1" still matches ".mp4".
        val path = url.substringBefore('?').lowercase(Locale.ROOT)
        return VIDEO_FILE_EXTENSIONS.any(path::endsWith)
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }

    /**
     * Not part of ImageEngine; callers invoke it themselves to ask Glide to shrink its caches.
     */
    fun trimMemory(context: Context) {
        Glide.get(context.applicationContext).trimMemory(
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
        )
    }

    private const val GALLERY_COLUMN_COUNT = 4
    private const val ALBUM_COVER_SIZE_PX = 180
    /**
     * Posts worker results to the main looper, where ImageView may be touched.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    // Small bounded pool for video thumbnails; when the queue is full a new
    // request is refused and its cell loads through Glide.
    private val videoThumbnailExecutor = ThreadPoolExecutor(
        2,
        2,
        0L,
        TimeUnit.MILLISECONDS,
        ArrayBlockingQueue(24),
        ThreadPoolExecutor.AbortPolicy()
    )
    /**
     * Used only when the content resolver reports no video MIME type.
     */
    private val VIDEO_FILE_EXTENSIONS = setOf(
        ".mp4", ".mov", ".m4v", ".3gp", ".mkv", ".webm", ".avi"
    )
}

/**
 * Checks from the newest API down. A content URI gets LOAD_THUMBNAIL on API 29, SCALED_FRAME on
 * API 28, and MEDIA_STORE on API 26. A file URI gets SCALED_FRAME from API 27 and GLIDE below
 * that. Any other scheme, or any image, gets GLIDE.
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
    /**
     * Glide loads the cell directly with no background task.
     */
    GLIDE,
    /**
     * Uses ContentResolver.loadThumbnail.
     */
    LOAD_THUMBNAIL,
    /**
     * Uses a scaled frame from MediaMetadataRetriever.
     */
    SCALED_FRAME,
    /**
     * Uses the deprecated MediaStore mini thumbnail, scaled down to fit.
     */
    MEDIA_STORE
}
