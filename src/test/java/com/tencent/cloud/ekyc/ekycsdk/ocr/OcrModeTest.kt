/*
 * Runs the OCR-only mode of the eKYC SDK against a local cloud API server, whose URL is set as a
 * system property before requests are made. start initialises the mode and begins a check with
 * temporary credentials. Because the capture kit's licence check refuses, the tests hand the
 * captured image to the mode's listener classes themselves. Every outcome of the mode callback is
 * queued as a code with its result. Tests read outcomes in order and poll with a timeout while the
 * network runs on other threads.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr

import com.prilalin.stubs.tencentcloud.TencentCloudApiServer
import com.prilalin.wanhelp.MainActivity
import com.tencent.cloud.ekyc.ekycsdk.EkycFlow
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdk
import com.tencent.cloud.ekyc.ekycsdk.callback.OcrModeCallback
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.OcrModeResult
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.OcrModeStartConfig
import com.tencent.cloud.ekyc.ekycsdk.ocr.net.OcrNetRequest
import com.tencent.ocr.sdk.activity.OcrDetectActivity
import com.tencent.ocr.sdk.common.OcrSDKConfig
import com.tencent.ocr.sdk.common.OcrSDKKitBase
import com.tencent.ocr.sdk.common.OcrType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The OCR mode against the Tencent Cloud replacement; the capture is handed over behind the kit's licence check. */
@RunWith(RobolectricTestRunner::class)
class OcrModeTest {
  /**
   * A blocking queue, because callbacks may arrive from network threads. Success is tagged
   * "succeed"; failures are tagged with their code.
   */
  private val outcomes = LinkedBlockingQueue<Pair<String, OcrModeResult>>()
  private val callback = object : OcrModeCallback {
    override fun onProcessFailed(code: String, msg: String, result: OcrModeResult) { outcomes.add(code to result) }
    override fun onProcessSucceed(result: OcrModeResult) { outcomes.add("succeed" to result) }
  }

  /** No capture screen of an earlier test stays the kit's current one. */
  @Before
  fun reset() = OcrSDKKitBase.getInstance().release()

  private fun start(type: OcrType, secretKey: String, verify: Boolean = false) {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The mode is initialised on every start, so each test and each repeat begins from a fresh
    // config with the same licence file name.
    EkycHySdk.initOcrModeWithConfig(activity, OcrSDKConfig.newBuilder().setLicenseFile("ekycLicense.license").build())
    EkycHySdk.startOcrModeCheck(activity, OcrModeStartConfig().apply {
      ocrType = type
      isUseVerify = verify
      tmpSecretId = "AKIDLOCALTEST"
      tmpSecretKey = secretKey
      tmpToken = "local-test-token"
    }, callback)
  }

  private fun read(type: OcrType, secretKey: String): Pair<String, OcrModeResult> {
    start(type, secretKey)
    // If start already reported an outcome, such as a rejected type, no image is handed over.
    // Otherwise the image is fed in as if the kit had succeeded.
    if (outcomes.isEmpty()) ImageResultListener(OcrModeHelper.getInstance()).onProcessSucceed(EkycFlow.IMAGE)
    // poll waits up to 15 s for the network reply. The !! fails the test when nothing arrived.
    return outcomes.poll(15, TimeUnit.SECONDS)!!
  }

  @Test
  fun aSingleSideCardIsReadThroughASignedRequestAndABadSignatureOrTypeFails() {
    val server = TencentCloudApiServer.start()
    // Setting the property before the first read sends OcrNetRequest to the local server. finally
    // stops the server even when an assertion fails.
    System.setProperty(OcrNetRequest.API_URL_PROPERTY, server.url)
    try {
      val (outcome, result) = read(OcrType.IDCardOCR_HK03, "local-test-secret-key")
      assertEquals("succeed", outcome)
      assertEquals("CHAN, Tai Man", JSONObject(result.responseData).getString("EnName"))
      assertEquals(EkycFlow.IMAGE, result.firstImage)

      // The same request signed with a different secret key fails the server's signature check. A
      // Thai driver licence type fails with the mode's own type check code.
      assertEquals("AuthFailure.SignatureFailure", read(OcrType.IDCardOCR_HK03, "wrong-key").first)
      assertEquals("OcrSDK.CheckOcrType", read(OcrType.DriverLicenseOCR_THAI, "local-test-secret-key").first)
    } finally {
      server.stop()
    }
  }

  @Test
  fun anEmptyReplyToTheSingleSideRequestIsANetworkFailure() {
    start(OcrType.IDCardOCR_HK03, "local-test-secret-key")
    // An empty reply body is fed straight to the network listener, so no server is needed. The
    // failure is queued synchronously, which is why poll needs no timeout.
    SyncNetworkListener(OcrModeHelper.getInstance(), EkycFlow.IMAGE).onSuccess("")
    assertEquals("OcrSDK.NetworkError", outcomes.poll()?.first)
  }

  @Test
  fun aVerifiedDoubleSideCardIsPolledUntilTheServersResultWithinItsPollingLimit() {
    val server = TencentCloudApiServer.start()
    System.setProperty(OcrNetRequest.API_URL_PROPERTY, server.url)
    try {
      // each start polls within the limit afresh, however many polls earlier ones took
      repeat(3) {
        start(OcrType.IDCardOCR_HK03, "local-test-secret-key", verify = true)
        // the capture screen stays open for the waiting dialog and the polling; both sides come behind its licence check
        Robolectric.buildActivity(OcrDetectActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        // Both sides are handed over under the double-side map keys. The mode then polls the
        // server until the reply carries Status 0.
        DoubleSideListener(OcrModeHelper.getInstance()).onProcessSucceed(mapOf("onSuccessFirstImage" to EkycFlow.IMAGE, "onSuccessSecondImage" to EkycFlow.IMAGE))
        // idleUntil lets the looper run the poll timers between replies.
        EkycFlow.idleUntil { outcomes.isNotEmpty() }
        val (outcome, result) = outcomes.poll()!!
        assertEquals("succeed", outcome)
        assertEquals("0", JSONObject(result.responseData).getString("Status"))
        assertEquals(EkycFlow.IMAGE, result.secondImage)
      }
    } finally {
      server.stop()
    }
  }
}
