/*
 * Drives NativePaymentModule through the React bridge for Google Play in-app billing and Google
 * Pay, and expects the other payment methods to report themselves unavailable. Every outcome is
 * read as a resolved map whose status, code, stage and detail fields describe it. PlayStore holds
 * the known products and the open purchase sheet, and PaymentsClient's ready flag decides whether
 * Google Pay may start; both are global, so they are reset after each test. A started payment
 * keeps the module busy until its sheet is answered, and a second payment of either kind is
 * refused meanwhile.
 */
package com.prilalin.wanhelp.rn_packages.payment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.Purchase
import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.google.android.gms.common.api.Status
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentModuleTest {
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  /**
   * Without paymentId and orderNo, productId alone is invalid; tests copy iap through JSON before
   * changing it, so the shared object stays intact.
   */
  private val iap = JSONObject().put("productId", "coins_100").put("paymentId", "p-1").put("orderNo", "o-1")
  private val googlePay = JSONObject().put("paymentId", "p-2").put("paymentToolName", "GOOGLE_PAY")
    .put("amount", "9.99").put("currency", "USD").put("countryCode", "US")

  @After
  fun resetStandIns() {
    // Clears PlayStore's products and sheet and turns the ready-to-pay flag off, since both
    // outlive a single test.
    PlayStore.reset()
    PaymentsClient.setReadyToPay(false)
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun call(method: String, params: JSONObject): PromiseImpl {
    val bridge = (activity.application as MainApplication).reactNativeHost.reactContext.bridge
    // Idles right after the call, so checks that finish synchronously, such as busy or invalid
    // params, are already settled.
    return (bridge.call("NativePaymentModule", method, JSONArray().put(params)) as PromiseImpl).also { idle() }
  }

  /** The resolved map as JSON (this module never rejects). */
  private fun result(promise: PromiseImpl) = JSBridge.toJson(promise.value) as JSONObject

  /**
   * Only the token and state differ between tests; purchaseTime 1_700_000_000_000 comes back as
   * 1.7e12 once the bridge turns it into a double.
   */
  private fun purchase(token: String, state: Int) =
    Purchase(JSONObject().put("purchaseToken", token).put("orderId", "GPA.1").put("packageName", "com.prilalin.wanhelp")
      .put("purchaseTime", 1_700_000_000_000L).put("purchaseState", state).toString(), "sig")

  /**
   * Answers the open purchase sheet with a response code and purchases, then idles so the module's
   * listener settles the promise.
   */
  private fun answerSheet(code: Int, vararg purchases: Purchase) {
    PlayStore.answerSheet(BillingResult.newBuilder().setResponseCode(code).build(), purchases.toList())
    idle()
  }

  @Test
  fun wechatAlipayAndAppleIapAreUnavailable() {
    // None of these methods needs params; each resolves unavailable instead of rejecting.
    for (method in listOf("startWechatPay", "startAlipayPay", "startAppleIapPay")) {
      val answer = result(call(method, JSONObject()))
      assertEquals("unavailable" to "PAYMENT_UNAVAILABLE", answer.getString("status") to answer.getString("code"))
    }
  }

  @Test
  fun googlePlayIapBuysAndConsumesAnInAppProduct() {
    PlayStore.addProduct("coins_100", ProductType.INAPP)
    val promise = call("startGooglePlayIapPay", iap)
    // While the Play sheet is open, a Google Pay request is refused as busy, so the guard spans
    // both payment kinds.
    val busy = result(call("startGooglePayPayment", googlePay))
    assertEquals("PAYMENT_BUSY", busy.getString("code"))

    answerSheet(BillingResponseCode.OK, purchase("tok-1", Purchase.PurchaseState.PURCHASED))
    val answer = result(promise)
    // The INAPP product is consumed after purchase; code is the string 0, and orderNo echoes the
    // caller's o-1.
    assertEquals(listOf("success", "0", "tok-1", "GPA.1", "o-1", "consume"),
      listOf("status", "code", "purchaseToken", "orderId", "orderNo", "lifecycleAction").map { answer.getString(it) })
    assertEquals(1.7e12, answer.getDouble("purchaseTime"), 0.0)
  }

  @Test
  fun googlePlayIapReportsEachOutcomeOfThePurchaseSheet() {
    PlayStore.addProduct("vip", ProductType.SUBS)
    val subs = JSONObject(iap.toString()).put("productId", "vip").put("productType", "SUBS")
    val bought = call("startGooglePlayIapPay", subs)
    answerSheet(BillingResponseCode.OK, purchase("tok-2", Purchase.PurchaseState.PURCHASED))
    // A SUBS purchase is acknowledged instead of consumed.
    assertEquals("acknowledge", result(bought).getString("lifecycleAction"))

    val pending = call("startGooglePlayIapPay", subs)
    answerSheet(BillingResponseCode.OK, purchase("tok-3", Purchase.PurchaseState.PENDING))
    assertEquals("pending" to "PAYMENT_PENDING", result(pending).let { it.getString("status") to it.getString("code") })

    val cancelled = call("startGooglePlayIapPay", subs)
    answerSheet(BillingResponseCode.USER_CANCELED)
    assertEquals("cancelled" to "user_cancelled", result(cancelled).let { it.getString("status") to it.getString("stage") })

    val failed = call("startGooglePlayIapPay", subs)
    // An error with a null purchase list is reported as a failure at the purchase_updated stage,
    // with the debug message as detail.
    PlayStore.answerSheet(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR).setDebugMessage("boom").build(), null)
    assertEquals(listOf("fail", "PAYMENT_FAILED", "purchase_updated", "boom"),
      result(failed).let { r -> listOf("status", "code", "stage", "detail").map { r.getString(it) } })
  }

  @Test
  fun googlePlayIapRefusesBadParamsAndUnknownProducts() {
    // productId without paymentId and orderNo is refused with PAYMENT_INVALID_PARAMS.
    assertEquals("PAYMENT_INVALID_PARAMS", result(call("startGooglePlayIapPay", JSONObject().put("productId", "coins_100"))).getString("code"))
    // A product PlayStore does not know ends at product_not_found with the id as detail, and no
    // sheet is opened.
    val unknown = result(call("startGooglePlayIapPay", iap))
    assertEquals(listOf("unavailable", "product_not_found", "coins_100"), listOf("status", "stage", "detail").map { unknown.getString(it) })
    assertFalse(PlayStore.isSheetOpen())
  }

  @Test
  fun googlePayReturnsThePaymentDataOfTheSheet() {
    // Google Pay starts only once ready-to-pay is set.
    PaymentsClient.setReadyToPay(true)
    val promise = call("startGooglePayPayment", googlePay)
    assertEquals("PAYMENT_BUSY", result(call("startGooglePlayIapPay", iap)).getString("code"))

    val sheet = shadowOf(activity).nextStartedActivityForResult
    // The sheet must be launched with the payment-sheet action and request code 4105.
    assertEquals(AutoResolveHelper.ACTION_PAYMENT_SHEET to 4105, sheet.intent.action to sheet.requestCode)
    val data = Intent()
    // The payment data JSON is packed into the result intent; the answer must carry
    // paymentMethodData's type and gateway token back under paymentData.
    PaymentData.fromJson(
      JSONObject().put("paymentMethodData", JSONObject().put("type", "CARD").put("description", "Visa •••• 1111")
        .put("tokenizationData", JSONObject().put("type", "PAYMENT_GATEWAY").put("token", "gw-token"))).toString(),
    ).putIntoIntent(data)
    shadowOf(activity).receiveResult(sheet.intent, Activity.RESULT_OK, data)
    val answer = result(promise)
    assertEquals(listOf("success", "p-2", "GOOGLE_PAY"), listOf("status", "paymentId", "paymentToolName").map { answer.getString(it) })
    val paymentData = answer.getJSONObject("paymentData")
    assertEquals(listOf("CARD", "gw-token"), listOf(paymentData.getString("type"), paymentData.getJSONObject("tokenizationData").getString("token")))
  }

  @Test
  fun googlePayReportsNotReadyCancelledAndFailed() {
    val notReady = result(call("startGooglePayPayment", googlePay))
    assertEquals("unavailable" to "is_ready_to_pay", notReady.getString("status") to notReady.getString("stage"))
    // A blank amount is refused with PAYMENT_INVALID_PARAMS even while ready-to-pay is still
    // false.
    assertEquals("PAYMENT_INVALID_PARAMS", result(call("startGooglePayPayment", JSONObject(googlePay.toString()).put("amount", " "))).getString("code"))

    PaymentsClient.setReadyToPay(true)
    val cancelled = call("startGooglePayPayment", googlePay)
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
    assertEquals("cancelled", result(cancelled).getString("status"))

    val failed = call("startGooglePayPayment", googlePay)
    // An error result carries a Status: its message becomes message, and its code 409 becomes
    // detail as a string.
    val error = Intent().also { AutoResolveHelper.putStatusIntoIntent(it, Status(409, "declined")) }
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, AutoResolveHelper.RESULT_ERROR, error)
    assertEquals(listOf("fail", "google_pay_error", "declined", "409"),
      result(failed).let { r -> listOf("status", "stage", "message", "detail").map { r.getString(it) } })
  }
}
