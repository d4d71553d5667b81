/*
 * Drives NativeMediaPickerModule's select through the React bridge and plays both the system and
 * the user. The system's part is permission answers and a camera app; the user's part is the album
 * screen the picker library starts. A test calls select, answers any permission requests, then
 * launches the album activity from the started intent and completes it by filling the library's
 * shared selector config. It then settles the promise, draining the main looper until the module's
 * callbacks resolve it. Other tests check the config the module built from the options, Glide
 * thumbnail loading for a full grid, and the pure permission rules.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import android.Manifest.permission
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.luck.picture.lib.R
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MediaPickerModuleTest {
  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val activity get() = controller.get()
  private val bridge: JSBridge
    get() = (activity.application as MainApplication).reactNativeHost.reactContext.bridge
  /**
   * SelectorProviders holds one global config, so each test reads the options of the most recent
   * select from it.
   */
  private val config get() = SelectorProviders.getInstance().selectorConfig

  /** Calls select; the library ignores a start within 600 ms of its last one, so the clock moves past that first. */
  private fun select(options: JSONObject): PromiseImpl {
    // lastClickTime is static, because it is set through a null receiver, so it carries over
    // between select calls in one test and between tests in the same process.
    DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    return bridge.call("NativeMediaPickerModule", "select", JSONArray().put(options)) as PromiseImpl
  }

  /**
   * Polls up to 200 times, draining the main looper and sleeping 10 ms between tries, so work
   * posted from other threads has about two seconds to settle the promise. It returns the promise
   * either way and leaves an unsettled one for the caller's assertions to report.
   */
  private fun settle(promise: PromiseImpl): PromiseImpl {
    for (i in 0 until 200) {
      shadowOf(Looper.getMainLooper()).idle()
      if (promise.isSettled) break
      Thread.sleep(10)
    }
    return promise
  }

  /** Plays the system's answer to each pending permission request; other started requests are returned. */
  private fun answerPermissions(vararg granted: String): List<Intent> {
    val others = mutableListOf<Intent>()
    shadowOf(Looper.getMainLooper()).idle()
    while (true) {
      // Each pending startActivityForResult is taken once; the loop ends only when none is left,
      // so requests started while earlier ones are answered are handled too.
      val request = shadowOf(activity).nextStartedActivityForResult ?: break
      if (request.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS") {
        others += request.intent
        continue
      }
      // The names come from the request intent's extra; !! fails the test if a permission request
      // was started without them.
      val names = request.intent.getStringArrayExtra(PERMISSION_NAMES)!!
      // Only the requested names that the caller listed are granted in the shadow application, so
      // permission checks made after the answer agree with the results array built next.
      shadowOf(activity.application).grantPermissions(*names.filter { it in granted }.toTypedArray())
      val results = IntArray(names.size) {
        if (names[it] in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
      }
      val answer = Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results)
      // Denial is carried only by the results array; the activity result itself is always
      // RESULT_OK, as with the platform's permission request.
      shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer)
      shadowOf(Looper.getMainLooper()).idle()
    }
    return others
  }

  /** Launches the album screen the picker started. */
  private fun openAlbum(): FragmentActivity {
    // Skips started intents that have no component, such as implicit ones, and takes the first
    // explicit one; first throws if none was started.
    val intent = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component != null }
    assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", intent.component!!.className)
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<FragmentActivity>
    // Builds and sets up the album activity with the picker's own intent, so it sees the same
    // extras the module passed.
    return Robolectric.buildActivity(type, intent).setup().get()
  }

  /** Picks the items in the album and taps its complete action, as a user does. */
  private fun complete(album: FragmentActivity, vararg items: LocalMedia) {
    // Results go straight into the shared selector config rather than through taps on grid cells;
    // the click on the library's complete button then runs the module's result path.
    items.forEach(config::addSelectResult)
    album.findViewById<View>(R.id.ps_complete_select).performClick()
  }

  private fun media(id: Int, mimeType: String) = LocalMedia.create().apply {
    path = "content://media/external/${mimeType.substringBefore('/')}s/media/$id"
    this.mimeType = mimeType
    fileName = "item$id.${mimeType.substringAfter('/')}"
    size = 1000L + id
    width = 40
    height = 30
    duration = if (mimeType.startsWith("video")) 5_000L else 0L
  }

  /**
   * Reads the files array from a resolved promise's value.
   */
  private fun files(promise: PromiseImpl) = (JSBridge.toJson(promise.value) as JSONObject).getJSONArray("files")

  /** A media store whose video thumbnails wait until the test opens [gate], then fail. */
  class HeldVideos : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "video/mp4"
    // Blocking here holds the thumbnail worker thread itself, which is how the grid test fills the
    // worker pool and its queue.
    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor? {
      gate.await()
      return null
    }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
  }

  private companion object {
    /**
     * The latch lives for the whole class and is counted down once; after the grid test releases
     * it, every later await returns at once.
     */
    val gate = CountDownLatch(1)
    const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
  }

  @Test
  fun selectResolvesTheItemsPickedInTheAlbumAndIsBusyMeanwhile() {
    // Granting image access up front means the test answers no permission request before opening
    // the album.
    shadowOf(activity.application).grantPermissions(permission.READ_MEDIA_IMAGES)
    val promise = select(JSONObject().put("maxCount", 2))
    val album = openAlbum()
    assertEquals(SelectMimeType.ofImage(), config.chooseMode)
    assertEquals(SelectModeConfig.MULTIPLE, config.selectionMode)
    assertEquals(2, config.maxSelectNum)
    // the insets lifecycle lays a background under the library's bottom bar
    val bottomBar = album.findViewById<View>(R.id.bottom_nar_bar)
    val root = bottomBar.parent as ViewGroup
    // The view just before the bottom bar must be exactly a plain View; comparing classes exactly
    // rules out any subclass or other widget there.
    assertEquals(View::class.java, root.getChildAt(root.indexOfChild(bottomBar) - 1).javaClass)

    // A second select while the first album is open must reject at once with MEDIA_PICKER_BUSY and
    // leave the first promise pending.
    val busy = bridge.call("NativeMediaPickerModule", "select", JSONArray().put(JSONObject())) as PromiseImpl
    assertEquals("MEDIA_PICKER_BUSY", busy.code)
    assertFalse(promise.isSettled)

    // Three items are offered against maxCount 2; only the first two, in order, reach the result.
    complete(album, media(1, "image/jpeg"), media(2, "image/png"), media(3, "image/png"))
    val result = JSBridge.toJson(settle(promise).value) as JSONObject
    assertEquals("granted", result.getString("permissionState"))
    val items = result.getJSONArray("files")
    assertEquals(2, items.length())
    val first = items.getJSONObject(0)
    assertEquals("content://media/external/images/media/1", first.getString("uri"))
    assertEquals("item1.jpeg", first.getString("fileName"))
    assertEquals("image/jpeg", first.getString("mimeType"))
    // 1001 is media's 1000 + id, read back as a JS number.
    assertEquals(1001.0, first.getDouble("size"), 0.0)
    assertEquals(40, first.getInt("width"))
    assertEquals(30, first.getInt("height"))
    assertEquals(0.0, first.getDouble("durationMs"), 0.0)
    assertEquals("item2.png", items.getJSONObject(1).getString("fileName"))
  }

  @Test
  fun cameraOpensThroughTheLibraryAndCancelResolvesAnEmptyList() {
    // Registers a camera app that answers ACTION_IMAGE_CAPTURE in the default category, so the
    // capture intent resolves to an activity.
    val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
    shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
    shadowOf(activity.packageManager).addIntentFilterForActivity(
      camera,
      IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) },
    )
    val promise = select(JSONObject().put("source", "camera"))
    // Only the camera permission is granted; single() requires that exactly one other activity,
    // the capture intent, was started.
    val capture = answerPermissions(permission.CAMERA).single()
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)

    // Cancelling the capture with no data resolves rather than rejects: an empty list with a
    // granted state.
    shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null)
    val result = JSBridge.toJson(settle(promise).value) as JSONObject
    assertEquals(0, result.getJSONArray("files").length())
    assertEquals("granted", result.getString("permissionState"))
  }

  @Test
  fun deniedCameraPermissionRejects() {
    val promise = select(JSONObject().put("source", "camera"))
    // Answering with no grants denies every requested name, and for the camera source that rejects
    // the promise.
    answerPermissions()
    assertEquals("MEDIA_PERMISSION_DENIED", settle(promise).code)
  }

  @Test
  fun albumPermissionAnswersDecideBetweenPickerLimitedAccessAndCancellation() {
    // from API 34 a refused album request counts as a cancellation: empty list, no permissionState
    val refused = select(JSONObject())
    answerPermissions()
    assertTrue(settle(refused).isResolved)
    // The whole JSON must be exactly an empty files array, which proves permissionState is absent,
    // not merely empty.
    assertEquals("{\"files\":[]}", JSBridge.toJson(refused.value).toString())

    // access to selected photos only still opens the picker, and the result says it is limited
    val limited = select(JSONObject().put("mediaType", "video"))
    // Only partial visual access is granted, yet the album still opens for mediaType video, and
    // the result keeps media's 5000 ms duration.
    answerPermissions(permission.READ_MEDIA_VISUAL_USER_SELECTED)
    complete(openAlbum(), media(4, "video/mp4"))
    val result = JSBridge.toJson(settle(limited).value) as JSONObject
    assertEquals("limited", result.getString("permissionState"))
    assertEquals(5000.0, result.getJSONArray("files").getJSONObject(0).getDouble("durationMs"), 0.0)
  }

  @Test
  fun selectionLimitsFollowTheMixedSelectionPolicy() {
    // Both kinds are granted, so the all-media album opens without a permission round.
    shadowOf(activity.application).grantPermissions(permission.READ_MEDIA_IMAGES, permission.READ_MEDIA_VIDEO)
    val exclusive = JSONObject().put("mediaType", "all").put("mixedSelectionPolicy", "exclusive")
      .put("maxCount", 9).put("maxImageCount", 3).put("maxVideoCount", 1)

    val mixed = select(exclusive)
    val album = openAlbum()
    assertEquals(SelectMimeType.ofAll(), config.chooseMode)
    assertEquals(SelectModeConfig.MULTIPLE, config.selectionMode)
    // Under the exclusive policy the overall cap is maxImageCount 3, not maxCount 9, videos are
    // capped at maxVideoCount 1, and mixing and the in-grid camera are switched off.
    assertEquals(3, config.maxSelectNum)
    assertEquals(1, config.maxVideoSelectNum)
    assertFalse(config.isWithVideoImage)
    assertFalse(config.isDisplayCamera)
    complete(album, media(5, "image/jpeg"), media(6, "video/mp4"))
    // The config still lets an image and a video be added together, and the module rejects that
    // mix itself.
    assertEquals("MIXED_MEDIA_SELECTION_UNSUPPORTED", settle(mixed).code)

    // videos first: the video cap applies to the result
    val videos = select(exclusive)
    // Two videos are offered; the result keeps one, per maxVideoCount 1.
    complete(openAlbum(), media(7, "video/mp4"), media(8, "video/mp4"))
    assertEquals(1, files(settle(videos)).length())

    // any other policy ignores the per-kind caps; a count below 1 means single selection
    val shared = select(JSONObject(exclusive.toString()).put("mixedSelectionPolicy", "shared").put("maxCount", 2))
    val sharedAlbum = openAlbum()
    assertEquals(2, config.maxVideoSelectNum)
    assertTrue(config.isWithVideoImage)
    complete(sharedAlbum, media(9, "image/jpeg"), media(10, "video/mp4"), media(11, "video/mp4"))
    assertEquals(2, files(settle(shared)).length())

    // maxCount 0 falls back to single mode with a cap of 1; the album is never completed, so the
    // promise stays pending.
    val single = select(JSONObject().put("maxCount", 0))
    openAlbum()
    assertEquals(SelectModeConfig.SINGLE, config.selectionMode)
    assertEquals(1, config.maxSelectNum)
    assertFalse(single.isSettled)
  }

  @Test
  fun everyVideoCellOfAFullGridGetsAThumbnailOrGlide() {
    Robolectric.setupContentProvider(HeldVideos::class.java, "media")
    // two cells hold the thumbnail workers and 24 wait in their queue; the other 4 overflow it
    val cells = List(30) { ImageView(activity) }
    // All thirty loads start before the gate opens, so the workers and the queue are full when the
    // first thumbnail request fails.
    cells.forEachIndexed { i, cell -> PictureSelectorGlideEngine.loadGridImage(activity, "content://media/external/video/media/$i", cell) }
    gate.countDown()
    repeat(200) {
      shadowOf(Looper.getMainLooper()).idle()
      // A cell counts as served once Glide holds a request for it; the test passes on the first
      // pass where every cell has one, or fails after about two seconds and names the blank cells.
      if (cells.all { DrawableImageViewTarget(it).request != null }) return
      Thread.sleep(10)
    }
    throw AssertionError("cells left blank: " + cells.indices.filter { DrawableImageViewTarget(cells[it]).request == null })
  }

  @Test
  fun permissionRulesAcceptPartialAccessOnlyForMediaFromApi34() {
    // Resolves the album permissions required for mediaType all at the given SDK level, then asks
    // whether the granted names make them usable.
    fun usable(sdk: Int, vararg granted: String) =
      resolveAlbumPermissionsForSdk(sdk, "all").let { required ->
        hasUsablePictureSelectorPermissions(sdk, required) { it in granted }
      }
    assertTrue(usable(Build.VERSION_CODES.S_V2, permission.READ_EXTERNAL_STORAGE))
    // On API 33, images alone do not cover all media; images and video are both needed, and
    // partial visual access does not count.
    assertFalse(usable(Build.VERSION_CODES.TIRAMISU, permission.READ_MEDIA_IMAGES))
    assertTrue(usable(Build.VERSION_CODES.TIRAMISU, permission.READ_MEDIA_IMAGES, permission.READ_MEDIA_VIDEO))
    assertFalse(usable(Build.VERSION_CODES.TIRAMISU, permission.READ_MEDIA_VISUAL_USER_SELECTED))
    // From API 34 partial visual access alone is usable.
    assertTrue(usable(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, permission.READ_MEDIA_VISUAL_USER_SELECTED))
    assertTrue(usable(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, permission.READ_MEDIA_IMAGES, permission.READ_MEDIA_VIDEO))
    // Partial access does not make a camera-only requirement usable, even on API 34.
    assertFalse(
      hasUsablePictureSelectorPermissions(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, arrayOf(permission.CAMERA)) {
        it == permission.READ_MEDIA_VISUAL_USER_SELECTED
      },
    )
  }
}
