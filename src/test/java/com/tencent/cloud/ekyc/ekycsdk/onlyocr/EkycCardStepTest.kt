/*
 * Covers the card step of the eKYC flow: token checks at start, the capture that ends at the OCR
 * licence check, the backend reading a handed-over image in sync and async modes, the confirm page
 * and its edits, and the error dialogs with their retry and exit. capture reaches the card step,
 * presses the capture button and feeds an image straight into the only-OCR listener, so the
 * backend's reply drives what follows. Results are read from the promise EkycFlow returned.
 * Rejection codes come from the module, and each message starts with the SDK's numeric code.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr

import android.app.Activity
import android.graphics.SurfaceTexture
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.facebook.react.bridge.PromiseImpl
import com.tencent.cloud.ekyc.ekycsdk.EkycFlow
import com.tencent.cloud.ekyc.ekycsdk.R
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdk
import com.tencent.cloud.ekyc.ekycsdk.callback.EkycHyCallBack
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyResult
import com.tencent.cloud.ekyc.ekycsdk.fragment.CardIdentifyFragment
import com.tencent.cloud.ekyc.ekycsdk.fragment.FaceCheckFragment
import com.tencent.cloud.ekyc.ekycsdk.fragment.InfoConfirmFragment
import com.tencent.cloud.ekyc.ekycsdk.fragment.ShowCheckResultFragment
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager
import com.tencent.ocr.sdk.activity.OcrDetectActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EkycCardStepTest {
  /**
   * Each child of the info root view is one field row of the confirm page, in display order.
   */
  private fun rows(activity: Activity): List<View> =
    activity.findViewById<LinearLayout>(R.id.ll_ocr_info_root_view).let { rows -> (0 until rows.childCount).map { rows.getChildAt(it) } }

  private fun title(row: View) = row.findViewById<TextView>(R.id.item_ocr_info_title).text.toString()

  /** Opens the card step, starts the capture and hands the kit's image over (if any), behind the OCR licence check. */
  private fun capture(token: String, image: String? = EkycFlow.IMAGE): Pair<PromiseImpl, Activity> {
    val (promise, activity) = EkycFlow.startAtCardStep(token)
    EkycFlow.click(activity.findViewById(R.id.ekyc_start_card_identify))
    // A null image skips the handover, leaving the test to drive the OCR screen or the data
    // manager directly.
    image?.let { OnlyOcrImp.getInstance().kitResultListener.onProcessSucceed(it) }
    return promise to activity
  }

  /** Opens the capture screen, whose preview starts the OCR licence check that the YouTu stand-in refuses. */
  private fun refusedCapture(activity: Activity): OcrDetectActivity {
    EkycFlow.click(activity.findViewById(R.id.ekyc_start_card_identify))
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val screen = Robolectric.buildActivity(OcrDetectActivity::class.java, intent).setup().get()
    // A SurfaceTexture with texture name 0 and a 720x1280 size is enough to fire the preview
    // listener, which starts the licence check. The test then waits for the error dialog.
    screen.eventFragment!!.surfaceTextureListener.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
    EkycFlow.idleUntil { EkycFlow.dialogView<TextView?>(R.id.ekyc_error_reason_show_txt) != null }
    return screen
  }

  @Test
  fun tokensThatSelectNoModeOrThatTheBackendDoesNotKnowAreRejected() {
    // A blank token is rejected by the module itself with EKYC_INVALID_TOKEN, and no screen is
    // launched.
    val (blank, noActivity) = EkycFlow.start("   ")
    assertEquals("EKYC_INVALID_TOKEN", blank.code)
    assertNull(noActivity)

    // Neither token gets past the SDK's token check. The promise rejects with code 12007 and no
    // screen opens.
    for (token in listOf("EKYCTOKEN09X", "EKYCTOKEN0")) {
      val (promise, activity) = EkycFlow.start(token)
      assertEquals("EKYC_START_FAILED", promise.code)
      assertTrue(promise.message, promise.message.startsWith("code: 12007"))
      assertNull(activity)
    }
    // the module's blank check keeps an empty token from the SDK, which answers it too
    var failed = 0
    // onFail runs before startEkycCheck returns, so the local variable holds the code when it is
    // asserted.
    EkycHySdk.startEkycCheck("", EkycHyConfig(), object : EkycHyCallBack {
      override fun onSuccess(result: EkycHyResult) {}
      override fun onFail(code: Int, msg: String, token: String) { failed = code }
    })
    assertEquals(12007, failed)

    // This token passes the SDK's check and opens the screen, but the backend does not know it.
    // The promise rejects with the backend's code 1002, and the screen finishes.
    val (unknown, activity) = EkycFlow.start("EKYCTOKEN01NOPE")
    EkycFlow.idleUntil { unknown.isSettled }
    // The extra idle lets the activity finish after the promise is settled.
    EkycFlow.idle()
    assertEquals("code: 1002 msg: token not found token: EKYCTOKEN01NOPE", unknown.message)
    assertTrue(activity!!.isFinishing)
  }

  @Test
  fun aGoodTokenShowsTheCardStepWhoseCaptureEndsAtTheRefusedOcrLicence() {
    val (promise, activity) = EkycFlow.startAtCardStep("EKYCTOKEN01SYNC")
    assertTrue(EkycFlow.fragment(activity) is CardIdentifyFragment)
    assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.show_state_view).visibility)
    // The refused licence closes the capture screen and shows the scan error dialog on the card
    // step. Confirming that dialog rejects with 12005.
    assertTrue(refusedCapture(activity).isFinishing)
    assertEquals("The card scan failed", EkycFlow.dialogView<TextView>(R.id.ekyc_error_reason_show_txt).text.toString())
    EkycFlow.click(EkycFlow.dialogView(R.id.ekyc_error_dialog_confirm_tv))
    assertEquals("EKYC_START_FAILED", promise.code)
    assertTrue(promise.message, promise.message.startsWith("code: 12005 msg: The card scan failed"))
  }

  @Test
  fun syncCaptureIsReadByTheBackendThenTheConfirmedFieldsAreEditedAndTheRefusedFaceStepRejects() {
    val (promise, activity) = capture("EKYCTOKEN01SYNC")
    // Rows are filled only after the backend's reply, so the wait covers both the fragment switch
    // and the row inflation.
    EkycFlow.idleUntil { EkycFlow.fragment(activity) is InfoConfirmFragment && rows(activity).isNotEmpty() }
    val rows = rows(activity)
    assertEquals(listOf("Date of birth", "ID number", "Name", "Sex", "Warnings"), rows.map(::title))
    // The fifth row holds the backend's warnings as text, each ending with a semicolon.
    assertEquals("Photocopy of a card;", rows[4].findViewById<EditText>(R.id.item_ocr_info_des).text.toString())

    val sex = rows[3].findViewById<TextView>(R.id.item_ocr_info_des)
    // Sex is not free text. Clicking it opens a choice dialog, and choosing female stores F.
    assertFalse(sex is EditText)
    EkycFlow.click(sex)
    EkycFlow.click(EkycFlow.dialogView(R.id.ekyc_sex_select_female))
    assertEquals("F", sex.text.toString())
    rows[2].findViewById<EditText>(R.id.item_ocr_info_des).setText("CHAN SIU MAN")
    EkycFlow.click(activity.findViewById(R.id.ekyc_confirm_next_btn))
    EkycFlow.idleUntil { EkycFlow.fragment(activity) is FaceCheckFragment }
    // The confirmed JSON carries the edited values, so later steps see the user's edits rather
    // than the backend's reading.
    val confirmed = EkycStateManager.getInstance().ocrResultJson
    assertEquals("F", confirmed.getString("Sex"))
    assertEquals("CHAN SIU MAN", confirmed.getString("Name"))

    // the liveness licence check refuses: the result page fails and its quit rejects
    EkycFlow.click(activity.findViewById(R.id.ekyc_face_confirm_next_btn))
    EkycFlow.idleUntil { EkycFlow.fragment(activity) is ShowCheckResultFragment }
    EkycFlow.click(activity.findViewById(R.id.ekyc_result_confirm_next_btn))
    assertEquals("EKYC_START_FAILED", promise.code)
    assertTrue(promise.message, promise.message.startsWith("code: 12008 msg: Face verification failed, license check failed"))
  }

  @Test
  fun asyncCapturePollsTheBackendAndLockedFieldsGoStraightToTheFaceStep() {
    // In async mode the backend is polled. The returned fields are locked, and next moves to the
    // face step within the click's own idle.
    val (_, activity) = capture("EKYCTOKEN01ASYNC")
    EkycFlow.idleUntil { EkycFlow.fragment(activity) is InfoConfirmFragment && rows(activity).isNotEmpty() }
    val name = rows(activity).first { title(it) == "Name" }.findViewById<EditText>(R.id.item_ocr_info_des)
    assertEquals("LI SI", name.text.toString())
    assertFalse(name.isEnabled)
    EkycFlow.click(activity.findViewById(R.id.ekyc_confirm_next_btn))
    assertTrue(EkycFlow.fragment(activity) is FaceCheckFragment)
  }

  @Test
  fun anUnreadableCaptureOffersARetryAndExitRejects() {
    // An image the backend cannot decode gives a failure dialog whose text includes the tries
    // left. Exiting rejects with 12002.
    val (promise, _) = capture("EKYCTOKEN01SYNC", "bm90IGFuIGltYWdl")
    EkycFlow.idleUntil { EkycFlow.dialogView<TextView?>(R.id.ekyc_error_reason_show_txt) != null }
    val reason = EkycFlow.dialogView<TextView>(R.id.ekyc_error_reason_show_txt).text.toString()
    assertTrue(reason, reason.startsWith("The card could not be read(ImageDecodeFailed) (tries left: "))
    EkycFlow.click(EkycFlow.dialogView(R.id.ekyc_error_dialog_confirm_tv))
    assertTrue(promise.message, promise.message.startsWith("code: 12002 msg: The card could not be read"))
  }

  @Test
  fun anErrorLeftOpenOnADestroyedScreenDoesNotKeepTheNextFlowsErrorHidden() {
    val (_, first) = EkycFlow.startAtCardStep("EKYCTOKEN01SYNC")
    refusedCapture(first)
    // The first flow's error dialog is still open when its activity is destroyed. The wait below
    // passes only once the latest dialog shows the second flow's decode error.
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first)
    capture("EKYCTOKEN01SYNC", "bm90IGFuIGltYWdl")
    EkycFlow.idleUntil { EkycFlow.dialogView<TextView?>(R.id.ekyc_error_reason_show_txt)?.text?.startsWith("The card could not be read") == true }
  }

  @Test
  fun onTheOcrScreenAReplyWithoutTryTimesIsANetworkErrorAndGivingUpAfterARetryReportsTheLatestError() {
    val (promise, _) = capture("EKYCTOKEN01SYNC", null)
    val screen = Robolectric.buildActivity(OcrRequestActivity::class.java).setup().get()
    // A reply without TryTimes is treated as a network error and offers retry. After the retry,
    // the second reply, which carries TryTimes, is the one reported on exit.
    screen.resultCallback.onResult(JSONObject("""{"ResultCode":"FailedOperation.ImageDecodeFailed"}"""), 0, null, EkycFlow.IMAGE)
    EkycFlow.click(EkycFlow.dialogView(R.id.ekyc_error_dialog_retry_tv))
    screen.resultCallback.onResult(JSONObject("""{"ResultCode":"FailedOperation.ImageDecodeFailed","TryTimes":2}"""), 0, null, EkycFlow.IMAGE)
    EkycFlow.click(EkycFlow.dialogView(R.id.ekyc_error_dialog_confirm_tv))
    assertTrue(promise.message, promise.message.startsWith("code: 12002 msg: The card could not be read"))
  }

  @Test
  fun aPollReplyWithAnErrorCodeEndsThePollingWithOneFailure() {
    val (_, activity) = capture("EKYCTOKEN01ASYNC", null)
    val calls = mutableListOf<String>()
    // The listener logs every call. The single expected entry shows that error code 1005 ended the
    // polling with no onPolling or onResult call.
    OcrDataManager.getInstance().postGetAsyncResult(activity, object : OcrDataManager.OcrDataListener {
      override fun onPolling() { calls.add("polling") }
      override fun onFail(code: Int, msg: String?) { calls.add("fail $code") }
      override fun onResult(resultJson: JSONObject?, code: Int, message: String?, imageBase64: String?) { calls.add("result $code") }
    }, 1, EkycFlow.IMAGE)
    EkycFlow.idleUntil { calls.isNotEmpty() }
    assertEquals(listOf("fail 1005"), calls)
  }

  @Test
  fun backOnTheCardStepIsAUserCancel() {
    val (promise, activity) = EkycFlow.startAtCardStep("EKYCTOKEN01SYNC")
    // Back on the card step counts as a user cancel. It rejects with EKYC_USER_CANCEL and finishes
    // the screen.
    activity.onBackPressed()
    EkycFlow.idle()
    assertEquals("EKYC_USER_CANCEL", promise.code)
    assertTrue(activity.isFinishing)
  }
}
