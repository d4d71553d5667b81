/*
 * Drives the face step of the eKYC flow to its outcome. faceStep reaches the card step and swaps
 * in a FaceCheckFragment by hand. The tests then feed liveness and compare results straight into
 * the callback classes, because the liveness licence check refuses under test. They check the
 * result page, that its buttons settle or leave the promise, and that a failure arriving after the
 * user went back is ignored. The last test builds WaitingResultActivity directly to show the
 * compare request reaching the backend.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment

import android.widget.TextView
import com.facebook.react.bridge.ReadableMap
import com.tencent.cloud.ekyc.ekycsdk.EkycFlow
import com.tencent.cloud.ekyc.ekycsdk.R
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity
import com.tencent.cloud.ekyc.ekycsdk.activity.WaitingResultActivity
import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType
import com.tencent.cloud.ekyc.ekycsdk.manager.AuthFragmentManager
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager
import com.tencent.could.huiyansdk.entity.HuiYanOsAuthResult
import com.tencent.could.huiyansdk.entity.ResultData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The face step's outcome, behind the liveness licence check (its stand-in always refuses). */
@RunWith(RobolectricTestRunner::class)
class EkycResultTest {
  private fun faceStep(token: String): Triple<com.facebook.react.bridge.PromiseImpl, StateShowActivity, FaceCheckFragment> {
    val (promise, activity) = EkycFlow.startAtCardStep(token)
    // Replacing the fragment skips the face step's own entry. idle lets the fragment transaction
    // commit before the fragment is looked up.
    AuthFragmentManager.getInstance().replaceFragment(FaceCheckFragment())
    EkycFlow.idle()
    return Triple(promise, activity, EkycFlow.fragment(activity) as FaceCheckFragment)
  }

  @Test
  fun aPassedFaceCheckShowsTheSuccessPageWhoseButtonResolvesWithTheToken() {
    val (promise, activity, face) = faceStep("EKYCTOKEN01SYNC")
    FaceAuthCallBack(face).onSuccess(HuiYanOsAuthResult())
    // The result page appears only after posted work runs, so the test waits for the fragment
    // rather than idling once.
    EkycFlow.idleUntil { EkycFlow.fragment(activity) is ShowCheckResultFragment }
    EkycFlow.click(activity.findViewById(R.id.ekyc_end_result_page_btn))
    val result = promise.value as ReadableMap
    assertEquals("success", result.getString("status"))
    assertEquals("EKYCTOKEN01SYNC", result.getString("ekycToken"))
    assertTrue(activity.isFinishing)
  }

  @Test
  fun aFailedCompareShowsTheServersReasonAndTriesAndRetryRestartsAtTheCardStep() {
    val (promise, activity, face) = faceStep("EKYCTOKEN01SYNC")
    // a cancel inside the liveness step is not a result
    FaceAuthCallBack(face).onFail(212, "cancel", "")
    EkycFlow.idle()
    assertTrue(EkycFlow.fragment(activity) is FaceCheckFragment)

    // The compare failure data is stored first and shown only once the local failure 211 arrives.
    // The message combines the text for ResultCode 1001 with TryTimes 2.
    FaceCheckResultCallBack(face).onFailResultData(ResultData().apply {
      response = """{"code":0,"message":"mismatch","data":{"ResultCode":"1001","TryTimes":2}}"""
    })
    FaceAuthCallBack(face).onFail(211, "local", "")
    EkycFlow.idleUntil { EkycFlow.fragment(activity) is ShowCheckResultFragment }
    assertEquals("The face does not match the card (tries left: 2)",
      activity.findViewById<TextView>(R.id.ekyc_error_msg_tv).text.toString())

    // Retry does not settle the promise. It finishes this activity, sets the state back to
    // CARD_IDENTIFY and starts a fresh StateShowActivity.
    EkycFlow.click(activity.findViewById(R.id.ekyc_result_previous_step_btn))
    assertTrue(activity.isFinishing)
    assertFalse(promise.isSettled)
    assertEquals(CheckType.CARD_IDENTIFY, EkycStateManager.getInstance().currentState)
    val restart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(StateShowActivity::class.java.name, restart.component!!.className)
  }

  @Test
  fun aFailureReportedAfterTheUserLeftTheFaceStepIsDropped() {
    val (promise, activity, face) = faceStep("EKYCTOKEN01SYNC")
    // Going back moves the flow to InfoConfirmFragment before the late failure 211 arrives.
    EkycFlow.click(activity.findViewById(R.id.ekyc_face_previous_step_btn))
    FaceAuthCallBack(face).onFail(211, "local", "")
    EkycFlow.idle()
    assertTrue(EkycFlow.fragment(activity) is InfoConfirmFragment)
    assertFalse(promise.isSettled)
  }

  @Test
  fun theCompareAfterLivenessReachesTheBackendWhoseAnswerOpensTheResultPage() {
    EkycFlow.start("EKYCTOKEN01SYNC")
    // An empty OCR result JSON gives the compare request no card data. The backend answers with
    // its message, and the waiting screen finishes.
    EkycStateManager.getInstance().ocrResultJson = JSONObject()
    val waiting = Robolectric.buildActivity(WaitingResultActivity::class.java).setup().get()
    EkycFlow.idleUntil { waiting.isFinishing }
    assertEquals("no card or no live data", EkycStateManager.getInstance().compareResult.message)
  }
}
