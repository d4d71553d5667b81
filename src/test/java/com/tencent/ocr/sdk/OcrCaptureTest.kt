/*
 * Exercises the OCR capture kit as the eKYC code drives it, around the licence check. init
 * configures the kit, a start call opens OcrDetectActivity, and captureScreen builds that activity
 * from the intent the host started. openedScreen opens the camera directly instead of through a
 * preview texture. The test then feeds detector events and camera frames to reach results. Every
 * result or failure of the kit's listener is kept as "ok <base64>" or "fail <code>", and the tests
 * assert on that list. The kit is a singleton, so reset releases it before each test.
 */
package com.tencent.ocr.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.graphics.YuvImage
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import com.prilalin.wanhelp.MainActivity
import com.tencent.could.component.common.ai.utils.ImageCompressUtils
import com.tencent.ocr.sdk.activity.OcrDetectActivity
import com.tencent.ocr.sdk.base.R
import com.tencent.ocr.sdk.clip.ClipImageActivity
import com.tencent.ocr.sdk.clip.ClipImageCache
import com.tencent.ocr.sdk.common.CustomConfigUi
import com.tencent.ocr.sdk.common.DoubleSideConfig
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener
import com.tencent.ocr.sdk.common.ISDKKitResultListener
import com.tencent.ocr.sdk.common.OcrModeType
import com.tencent.ocr.sdk.common.OcrSDKConfig
import com.tencent.ocr.sdk.common.OcrSDKKit
import com.tencent.ocr.sdk.common.OcrSDKKitBase
import com.tencent.ocr.sdk.common.OcrType
import com.tencent.ocr.sdk.common.SdkCommonCache
import com.tencent.ocr.sdk.fragment.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.time.Duration

/**
 * The OCR capture kit as the eKYC code drives it: OcrSDKKit's init and start calls open the capture
 * screen. Capture steps behind the YouTu licence check begin behind it: the camera is opened without
 * a preview texture, and the test plays the detector through the framework listener.
 */
@RunWith(RobolectricTestRunner::class)
class OcrCaptureTest {
  /**
   * One host activity per test. Every capture screen is built from an intent this host started.
   */
  private val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val results = mutableListOf<String>()
  private val listener = object : ISDKKitResultListener {
    override fun onProcessFailed(errorCode: String, message: String) { results += "fail $errorCode" }
    override fun onProcessSucceed(base64Image: String) { results += "ok $base64Image" }
  }

  @Before
  fun reset() {
    // Release clears the singleton's state, so a screen or config from an earlier test cannot
    // answer this one.
    OcrSDKKitBase.getInstance().release()
  }

  private fun init(mode: OcrModeType = OcrModeType.OCR_DETECT_AUTO_MANUAL) {
    // Defaults are auto-then-manual detection, a 20000 ms auto timeout, and the kit's own clip
    // screen for album images rather than the system one.
    OcrSDKKit.getInstance().initWithConfig(host, OcrSDKConfig.newBuilder().setModeType(mode).setAutoTimeout(20000)
      .setOpenClipImage(true).setIsUseSystemClip(false).setLicenseFile("ekycLicense.license").build())
  }

  /**
   * With ms 0 only what is due now runs. Callers pass 600 where posted delays must elapse.
   */
  private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  /** The capture screen the last start call opened. */
  private fun captureScreen(): OcrDetectActivity {
    // nextStartedActivity consumes the intent, so each start call must be followed by exactly one
    // captureScreen.
    val intent = shadowOf(host).nextStartedActivity
    return Robolectric.buildActivity(OcrDetectActivity::class.java, intent).setup().get()
  }

  private val OcrDetectActivity.fragment: BaseFragment get() = eventFragment!!

  /** The capture screen with its camera open as the licensed framework finds it: no preview, so no licence check. */
  private fun openedScreen(): OcrDetectActivity = captureScreen().also {
    // The camera holder is set up and the camera opened without the surface callback, which would
    // otherwise start the licence check.
    it.fragment.initCameraHolder()
    it.fragment.openCameraIfAllowed()
    idle()
  }

  private fun detector(vararg event: Pair<String, Any>) {
    // The pairs become one event map, handed to the connector's state listener. idle then runs the
    // UI work that was posted.
    SdkCommonCache.Holder.INSTANCE.youTuConnector.stateHolder.stateListener.a(mapOf(*event))
    idle()
  }

  /**
   * An NV21 frame needs width*height*3/2 bytes: 64x40 gives 3840. The byte values cycle through 30
   * to 229, so the image is not uniform.
   */
  private fun frame(width: Int, height: Int) = ByteArray(width * height * 3 / 2) { (it % 200 + 30).toByte() }

  /** Robolectric grants the app every permission its manifest requests: take CAMERA off the list. */
  private fun denyCamera() {
    val info = shadowOf(host.packageManager).getInternalMutablePackageInfo(host.packageName)
    // With CAMERA removed from requestedPermissions, Robolectric no longer reports it as granted,
    // so the screen has to request it.
    info.requestedPermissions = info.requestedPermissions!!.filter { it != Manifest.permission.CAMERA }.toTypedArray()
  }

  /** The JPEG bytes of a delivered result ("ok <base64>"): they begin with the JPEG start marker. */
  private fun jpeg(result: String) = Base64.decode(result.removePrefix("ok "), Base64.NO_WRAP).also {
    assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), it.take(2))
  }

  /** Picks [uri], a small JPEG, in the album that the album button opens. */
  private fun pickFromAlbum(screen: OcrDetectActivity, uri: Uri) {
    screen.fragment.albumButton.performClick()
    val pick = shadowOf(screen).nextStartedActivityForResult
    assertEquals(Intent.ACTION_PICK, pick.intent.action)
    // Encodes a 64x48 NV21 frame into JPEG bytes, which the content resolver then serves for the
    // picked URI.
    val picked = ImageCompressUtils.doCompressYuvImage(YuvImage(frame(64, 48), ImageFormat.NV21, 64, 48, null), 1)
    shadowOf(screen.contentResolver).registerInputStream(uri, ByteArrayInputStream(picked))
    // Returns RESULT_OK with the URI as data, as an album picker would, and the screen handles
    // that result.
    shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
  }

  @Test
  fun singleSideCaptureEndsAtTheRefusedLicence() {
    init()
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_FRONT, CustomConfigUi(), listener)
    val screen = captureScreen()
    // The preview texture becoming available starts the licence check. The check fails and ends
    // the capture with AuthLicenseError.
    screen.fragment.surfaceTextureListener.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
    idle()

    assertEquals(listOf("fail OcrSdk.AuthLicenseError"), results)
    assertTrue(screen.isFinishing)
  }

  @Test
  fun bestFrameOfTheDetectorIsDeliveredAsJpegAndTheScreenCloses() {
    init()
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.BankCardOCR, CustomConfigUi(), listener)
    val screen = openedScreen()

    // The tip text depends on the type: a bank card gets the bank card wording, and a no-card tip
    // from the detector replaces it.
    assertEquals("Please hold the bank card inside the frame", screen.fragment.maskView.tipsText)
    detector("ui_tips" to "ocr_no_card", "check_state" to 1)
    assertEquals("No card found, please show the bank card", screen.fragment.maskView.tipsText)
    // The detector's best image is compressed and delivered once, which closes the screen.
    detector("best_image" to YuvImage(frame(64, 40), ImageFormat.NV21, 64, 40, null))

    assertEquals(1, results.size)
    assertTrue(jpeg(results[0]).isNotEmpty())
    assertTrue(screen.isFinishing)
  }

  @Test
  fun timeoutOffersTheShutterAndAManualShotIsDelivered() {
    init()
    val events = mutableListOf<Map<String, Any>>()
    OcrSDKKitBase.getInstance().setOcrEventListener(object : com.tencent.ocr.sdk.common.OcrEventListener {
      override fun onEventParamMap(params: Map<String, Any>) { events += params }
      override fun onMainViewCreate(view: View) {}
      override fun onMainViewDestroy() {}
    })
    OcrSDKKitBase.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_BACK, CustomConfigUi(), false, listener)
    val screen = openedScreen()
    val fragment = screen.fragment
    // In auto-then-manual mode the shutter starts hidden and appears only after the switch to
    // manual.
    assertEquals(View.GONE, fragment.takePicturesButton.visibility)

    detector("timeout_begin" to true)
    detector("timeout" to true)
    // The two detector events reach the event listener as TimeoutStatus start, then end.
    assertEquals(listOf("start", "end"), events.mapNotNull { it["TimeoutStatus"] })
    assertTrue(fragment.changeModeDialog.isShowing)
    val dialogButtons = fragment.changeModeDialog.window!!.decorView.touchables.filterIsInstance<Button>()
    // The dialog's buttons are found among its touchable views, and the change-mode button is
    // picked by its string resource.
    dialogButtons.single { it.text == screen.getString(R.string.txy_ocr_change_mode) }.performClick()
    assertTrue(events.any { it.containsKey("SwitchToManualMode") })
    assertEquals(View.VISIBLE, fragment.takePicturesButton.visibility)

    fragment.takePicturesButton.performClick()
    val size = fragment.cameraHolder.cameraSize
    // The shutter takes the next preview frame. A frame sized to the camera's preview size is
    // delivered through the shadow camera's preview callback.
    shadowOf(fragment.cameraHolder.currentCamera).invokePreviewCallback(frame(size.width, size.height))
    idle()
    assertEquals(1, results.size)
    assertTrue(jpeg(results[0]).isNotEmpty())
    // needCurrentUi false: the screen stays while the host polls for its result, then closeAllUi
    assertTrue(!screen.isFinishing)
    OcrSDKKitBase.getInstance().showWaitingDialog()
    OcrSDKKitBase.getInstance().updateProgressWaitingMaxRetryTimes(5)
    OcrSDKKitBase.getInstance().updateProgressWaitingDialogData()
    // One update with a maximum of 5 retries puts the bar at 20, one fifth of the way. The loading
    // dialog stays closed meanwhile.
    assertEquals(20, fragment.progressWaitingDialog.progressBar.progress)
    assertTrue(!fragment.loadingDialog.isShowing)
    OcrSDKKitBase.getInstance().closeAllUi()
    assertTrue(screen.isFinishing)

    // automatic mode only: the timeout ends the capture
    init(OcrModeType.OCR_DETECT_AUTO)
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_BACK, CustomConfigUi(), listener)
    val autoScreen = openedScreen()
    detector("timeout" to true)
    // With no manual fallback, the timeout is reported as a failure rather than showing the
    // change-mode dialog.
    assertEquals("fail OcrSdk.AutoModeTimeOut", results.last())
    assertTrue(autoScreen.isFinishing)
  }

  @Test
  fun albumPickGoesThroughTheClipScreen() {
    init()
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_FRONT, CustomConfigUi(), listener)
    val screen = openedScreen()
    val uri = Uri.parse("content://media/external/images/media/7")
    pickFromAlbum(screen, uri)
    // With clipping on, the picked URI goes to ClipImageActivity rather than straight to the
    // result.
    val clipIntent = shadowOf(screen).nextStartedActivity
    assertEquals(uri, clipIntent.data)
    val clip = Robolectric.buildActivity(ClipImageActivity::class.java, clipIntent).setup().get()
    // Confirming the clip delivers the clipped image as one JPEG and closes both screens.
    clip.findViewById<Button>(R.id.txy_clip_ok_button).performClick()
    idle()

    assertEquals(1, results.size)
    assertTrue(jpeg(results[0]).isNotEmpty())
    assertTrue(clip.isFinishing && screen.isFinishing)
  }

  @Test
  fun albumImageWithoutConfigIsDeliveredAndAClipErrorClosesTheSpinner() {
    // With a null config there is no clip screen, so the picked image is delivered directly.
    OcrSDKKit.getInstance().initWithConfig(host, null)
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_FRONT, CustomConfigUi(), listener)
    pickFromAlbum(openedScreen(), Uri.parse("content://media/external/images/media/8"))
    idle()
    assertTrue(jpeg(results.single()).isNotEmpty())

    // local clip: the clip screen fails after its spinner is up
    init()
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_FRONT, CustomConfigUi(), listener)
    val screen = openedScreen()
    pickFromAlbum(screen, Uri.parse("content://media/external/images/media/9"))
    // The clip callback is taken from the shared cache, so the test can drive its loading and
    // error paths without building the clip screen.
    val clip = ClipImageCache.Holder.INSTANCE.clipCallback
    clip.showLoading()
    idle()
    assertTrue(screen.fragment.loadingDialog.isShowing)
    // An error on the clip side must close the capture screen's loading dialog, not leave it
    // spinning.
    clip.onError("clip image can not be compressed")
    idle()
    assertTrue(!screen.fragment.loadingDialog.isShowing)
  }

  @Test
  fun doubleSideCaptureDeliversBothImagesAfterTheTurnDialog() {
    init()
    val maps = mutableListOf<Map<String, String>>()
    val config = DoubleSideConfig().apply { firstType = OcrType.IDCardOCR_FRONT; secondType = OcrType.COMMON_OCR }
    OcrSDKKit.getInstance().startDoubleSideOcr(host, config, CustomConfigUi(), object : ISDKDoubleSideListener {
      override fun onProcessFailed(errorInfo: Map<String, String>) { maps += errorInfo }
      override fun onProcessSucceed(imageMap: Map<String, String>) { maps += imageMap }
    })
    val screen = openedScreen()
    val fragment = screen.fragment
    // The first best image is held, not delivered: the map stays empty until both sides are
    // captured, and the kit's current type moves on to the second type.
    detector("best_image" to YuvImage(frame(64, 40), ImageFormat.NV21, 64, 40, null))
    assertTrue(maps.isEmpty())
    assertEquals(OcrType.COMMON_OCR, SdkCommonCache.Holder.INSTANCE.getOcrType())
    fragment.doubleSideDialog.window!!.decorView.touchables.filterIsInstance<Button>()
      .single { it.text == screen.getString(R.string.txy_ocr_ok) }.performClick()
    // idle(600) lets the delayed work posted after the dialog's OK run before the second image
    // arrives.
    idle(600)
    detector("best_image" to YuvImage(frame(48, 30), ImageFormat.NV21, 48, 30, null))

    assertEquals(1, maps.size)
    assertTrue(maps[0]["onSuccessFirstImage"]!!.isNotEmpty() && maps[0]["onSuccessSecondImage"]!!.isNotEmpty())
    // The two sides come from frames of different sizes, so different encodings show that each
    // side kept its own image.
    assertTrue(maps[0]["onSuccessFirstImage"] != maps[0]["onSuccessSecondImage"])
    assertTrue(screen.isFinishing)
  }

  @Test
  fun deniedCameraPermissionEndsTheCaptureOrPointsToTheSettings() {
    init()
    denyCamera()
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_FRONT, CustomConfigUi(), listener)
    var screen = captureScreen()
    screen.fragment.surfaceTextureListener.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
    idle(600)
    val request = shadowOf(screen).lastRequestedPermission
    // The capture screen requests CAMERA with request code 100, which the result call below must
    // echo.
    assertEquals(100, request.requestCode)
    // With rationale allowed, a denial is a plain refusal: the capture fails with PermissionError
    // and the screen closes.
    shadowOf(screen.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
    screen.onRequestPermissionsResult(100, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    assertEquals(listOf("fail OcrSdk.PermissionError"), results)
    assertTrue(screen.isFinishing)

    // denied for good: the user is pointed to the settings, the screen stays
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_FRONT, CustomConfigUi(), listener)
    screen = captureScreen()
    screen.fragment.surfaceTextureListener.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
    idle(600)
    // Without rationale the denial counts as permanent, so the kit reports
    // PermissionError_GoSetting and keeps the screen open.
    shadowOf(screen.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
    screen.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
    assertEquals("fail OcrSdk.PermissionError_GoSetting", results.last())
    assertTrue(!screen.isFinishing)
  }

  @Test
  fun startsBeforeInitAndEmptyImagesReportErrorsOnly() {
    // Before any init, both start calls fail with CallInitFirst and open no screen.
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_FRONT, CustomConfigUi(), listener)
    assertEquals(listOf("fail OcrSdk.CallInitFirst"), results)
    assertNull(shadowOf(host).nextStartedActivity)
    val errors = mutableListOf<String?>()
    OcrSDKKit.getInstance().startDoubleSideOcr(host, DoubleSideConfig(), CustomConfigUi(), object : ISDKDoubleSideListener {
      override fun onProcessFailed(errorInfo: Map<String, String>) { errors += errorInfo["onFailErrorCode"] }
      override fun onProcessSucceed(imageMap: Map<String, String>) {}
    })
    assertEquals(listOf("OcrSdk.CallInitFirst"), errors)
    assertNull(shadowOf(host).nextStartedActivity)

    init()
    OcrSDKKit.getInstance().startProcessOcrBaseImage(host, OcrType.IDCardOCR_FRONT, CustomConfigUi(), listener)
    // An empty base64 image sent to the fragment fails with InnerOcrError, the second entry after
    // the earlier CallInitFirst.
    captureScreen().fragment.sendImageBase64("")
    assertEquals("fail OcrSdk.InnerOcrError", results.last())
    assertEquals(2, results.size)
  }
}
