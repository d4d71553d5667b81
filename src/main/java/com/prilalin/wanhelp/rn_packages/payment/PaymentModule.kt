/*
 * Bridges JavaScript payment requests to native Android flows. Three entry points resolve an
 * "unavailable" result at once, while two run real flows: a Google Pay card authorization through
 * the Wallet PaymentsClient, and a Google Play Billing purchase. Each real flow stores its promise
 * in a pending field. A later callback (the billing listener or an activity result) resolves that
 * promise through resolveMap or resolveGooglePayMap, and these clear the pending state. A new
 * start is refused as busy while either pending promise exists. Promises are resolved, not
 * rejected, with maps built by buildResult holding status, code, message and an optional stage and
 * detail.
 */
package com.prilalin.wanhelp.rn_packages.payment

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import org.json.JSONArray
import org.json.JSONObject

class PaymentModule(
  private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext), PurchasesUpdatedListener {

  /**
   * Promise and params of the running Play Billing flow. startGooglePlayIapPay sets them together
   * and resolveMap clears them together. handlePurchase reads pendingParams when the purchase
   * callback arrives, after the launching call has returned.
   */
  private var pendingPromise: Promise? = null
  private var pendingParams: GooglePlayIapParams? = null
  /**
   * Google Pay counterparts of the two fields above. startGooglePayPayment sets them and
   * resolveGooglePayMap clears them.
   */
  private var pendingGooglePayPromise: Promise? = null
  private var pendingGooglePayParams: GooglePayPaymentParams? = null
  /**
   * Created on first use by getBillingClient and then reused. When it is still null,
   * consumePurchase and acknowledgePurchaseIfNeeded resolve the success map without a billing
   * call.
   */
  private var billingClient: BillingClient? = null

  /**
   * Receives every activity result delivered to the React context. The request code check lets
   * only the result of the Google Pay sheet reach handleGooglePayActivityResult, so results of
   * unrelated activities are ignored.
   */
  private val activityEventListener = object : BaseActivityEventListener() {
    override fun onActivityResult(
      activity: Activity,
      requestCode: Int,
      resultCode: Int,
      data: Intent?,
    ) {
      if (requestCode != GOOGLE_PAY_REQUEST_CODE) {
        return
      }

      handleGooglePayActivityResult(resultCode, data)
    }
  }

  init {
    // Registered in init so the listener exists before any payment sheet is launched through
    // AutoResolveHelper.
    reactContext.addActivityEventListener(activityEventListener)
  }

  override fun getName(): String = "NativePaymentModule"

  /**
   * Each of these stub methods resolves immediately and never touches pending state, so calling
   * one never makes a later payment report busy.
   */
  @ReactMethod
  fun startWechatPay(params: ReadableMap, promise: Promise) {
    promise.resolve(
      buildResult(
        status = "unavailable",
        code = "PAYMENT_UNAVAILABLE",
        message = "国际版暂不支持微信支付",
      ),
    )
  }

  @ReactMethod
  fun startAlipayPay(params: ReadableMap, promise: Promise) {
    promise.resolve(
      buildResult(
        status = "unavailable",
        code = "PAYMENT_UNAVAILABLE",
        message = "国际版暂不支持支付宝支付",
      ),
    )
  }

  @ReactMethod
  fun startAppleIapPay(params: ReadableMap, promise: Promise) {
    promise.resolve(
      buildResult(
        status = "unavailable",
        code = "PAYMENT_UNAVAILABLE",
        message = "Android 暂不支持 Apple IAP",
      ),
    )
  }

  /**
   * Checks run in order: activity, params, gateway config, busy. Each failed check resolves the
   * caller's promise directly and returns before any state is stored.
   */
  @ReactMethod
  fun startGooglePayPayment(params: ReadableMap, promise: Promise) {
    val activity = currentActivity ?: run {
      promise.resolve(
        buildResult(
          status = "unavailable",
          code = "PAYMENT_UNAVAILABLE",
          message = "当前页面暂不可调起 Google Pay",
          stage = "activity_missing",
        ),
      )
      return
    }

    val googlePayParams = GooglePayPaymentParams.from(params)
    if (googlePayParams == null) {
      promise.resolve(
        buildResult(
          status = "fail",
          code = "PAYMENT_INVALID_PARAMS",
          message = "Google Pay 参数缺失: paymentId, paymentToolName, amount, currency",
          stage = "invalid_params",
        ),
      )
      return
    }

    if (!googlePayParams.hasRequiredGatewayConfig) {
      promise.resolve(
        buildResult(
          status = "unavailable",
          code = "PAYMENT_UNAVAILABLE",
          message = "Google Pay 商户配置缺失",
          stage = "config_missing",
        ),
      )
      return
    }

    // Both pending promises are checked, so only one payment of either kind runs at a time. The
    // refused caller gets PAYMENT_BUSY while the stored promise stays untouched.
    if (pendingGooglePayPromise != null || pendingPromise != null) {
      promise.resolve(
        buildResult(
          status = "fail",
          code = "PAYMENT_BUSY",
          message = "支付处理中，请稍后再试",
          stage = "payment_busy",
        ),
      )
      return
    }

    // Stored before the async readiness call so that both the completion listener and the later
    // activity result can resolve it.
    pendingGooglePayPromise = promise
    pendingGooglePayParams = googlePayParams
    // The environment here is already normalized to "PRODUCTION" or "TEST" by
    // GooglePayPaymentParams.from.
    val paymentsClient = createPaymentsClient(activity, googlePayParams.environment)
    val isReadyToPayRequest = IsReadyToPayRequest.fromJson(googlePayParams.buildIsReadyToPayRequestJson())

    paymentsClient.isReadyToPay(isReadyToPayRequest).addOnCompleteListener { task ->
      if (!task.isSuccessful || task.result != true) {
        resolveGooglePayMap(
          buildResult(
            status = "unavailable",
            code = "PAYMENT_UNAVAILABLE",
            message = "当前设备暂不可使用 Google Pay",
            stage = "is_ready_to_pay",
            detail = googlePayParams.buildReadinessFailureDetail(task.exception),
          ),
        )
        return@addOnCompleteListener
      }

      val paymentDataRequest = PaymentDataRequest.fromJson(googlePayParams.buildPaymentDataRequestJson())
      // The payment sheet's outcome comes back as an activity result carrying
      // GOOGLE_PAY_REQUEST_CODE. The stored promise stays pending until the listener above handles
      // it.
      AutoResolveHelper.resolveTask(
        paymentsClient.loadPaymentData(paymentDataRequest),
        activity,
        GOOGLE_PAY_REQUEST_CODE,
      )
    }
  }

  @ReactMethod
  fun startGooglePlayIapPay(params: ReadableMap, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.resolve(
        buildResult(
          status = "unavailable",
          code = "PAYMENT_UNAVAILABLE",
          message = "当前页面暂不可调起 Google Play IAP",
          stage = "activity_missing",
        ),
      )
      return
    }

    val iapParams = GooglePlayIapParams.from(params)
    if (iapParams == null) {
      promise.resolve(
        buildResult(
          status = "fail",
          code = "PAYMENT_INVALID_PARAMS",
          message = "Google Play IAP 参数缺失: productId, paymentId, orderNo",
        ),
      )
      return
    }

    // The stored promise is resolved by resolveMap from the billing callbacks. The second request
    // is turned away instead of replacing it, as is one while a Google Pay flow runs.
    if (pendingPromise != null || pendingGooglePayPromise != null) {
      promise.resolve(
        buildResult(
          status = "fail",
          code = "PAYMENT_BUSY",
          message = "支付处理中，请稍后再试",
          stage = "payment_busy",
        ),
      )
      return
    }

    // Stored before the billing connection starts, so every later failure path (resolveFailure,
    // resolveUnavailable, onPurchasesUpdated) resolves this promise.
    pendingPromise = promise
    pendingParams = iapParams
    queryProductAndLaunch(activity, iapParams)
  }

  /**
   * Starts a connection for each purchase. Only an OK setup continues to the product query; any
   * other code is mapped by resolveFailure under stage "billing_setup".
   */
  private fun queryProductAndLaunch(activity: Activity, params: GooglePlayIapParams) {
    val client = getBillingClient()
    client.startConnection(object : BillingClientStateListener {
      override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
          resolveFailure(result, "billing_setup")
          return
        }

        queryProductDetails(activity, client, params)
      }

      // A disconnect resolves the pending promise as unavailable. If nothing is pending,
      // resolveMap only clears the already-null fields.
      override fun onBillingServiceDisconnected() {
        resolveUnavailable(
          message = "Google Play Billing 服务已断开",
          stage = "billing_disconnected",
        )
      }
    })
  }

  /**
   * Queries exactly one product with the type chosen by GooglePlayIapParams.from, and uses only
   * the first returned detail.
   */
  private fun queryProductDetails(
    activity: Activity,
    client: BillingClient,
    params: GooglePlayIapParams,
  ) {
    val product = QueryProductDetailsParams.Product.newBuilder()
      .setProductId(params.productId)
      .setProductType(params.productType)
      .build()
    val queryParams = QueryProductDetailsParams.newBuilder()
      .setProductList(listOf(product))
      .build()

    client.queryProductDetailsAsync(queryParams) { result, productDetailsResult ->
      if (result.responseCode != BillingClient.BillingResponseCode.OK) {
        resolveFailure(result, "product_query")
        return@queryProductDetailsAsync
      }

      val productDetails: List<ProductDetails> = productDetailsResult.productDetailsList
      val productDetail = productDetails.firstOrNull()
      // An empty details list means the id is unknown for that type. The product id goes into
      // detail so it can be seen in the result.
      if (productDetail == null) {
        resolveUnavailable(
          message = "未找到 Google Play IAP 商品",
          stage = "product_not_found",
          detail = params.productId,
        )
        return@queryProductDetailsAsync
      }

      launchBillingFlow(activity, client, params, productDetail)
    }
  }

  /**
   * Only the launch result is checked here. When the launch is OK, the purchase outcome arrives
   * later in onPurchasesUpdated, because getBillingClient registered this module as the purchases
   * listener.
   */
  private fun launchBillingFlow(
    activity: Activity,
    client: BillingClient,
    params: GooglePlayIapParams,
    productDetails: ProductDetails,
  ) {
    val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
      .setProductDetails(productDetails)
      .build()
    val billingFlowParams = BillingFlowParams.newBuilder()
      .setProductDetailsParamsList(listOf(productParams))

    // These setters are called only for non-blank ids, because readOptionalString turns blank
    // values into null.
    params.obfuscatedAccountId?.let { billingFlowParams.setObfuscatedAccountId(it) }
    params.obfuscatedProfileId?.let { billingFlowParams.setObfuscatedProfileId(it) }

    val launchResult = client.launchBillingFlow(activity, billingFlowParams.build())
    if (launchResult.responseCode != BillingClient.BillingResponseCode.OK) {
      resolveFailure(launchResult, "billing_flow")
    }
  }

  /**
   * Only the first purchase in the list is handled. A USER_CANCELED code is resolved here
   * directly, and every code other than OK is mapped by resolveFailure.
   */
  override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
    when (result.responseCode) {
      BillingClient.BillingResponseCode.OK -> {
        val purchase = purchases?.firstOrNull()
        if (purchase == null) {
          resolveUnavailable(
            message = "Google Play 未返回购买数据",
            stage = "purchase_missing",
          )
          return
        }
        handlePurchase(purchase)
      }
      BillingClient.BillingResponseCode.USER_CANCELED -> {
        resolveMap(
          buildResult(
            status = "cancelled",
            code = "PAYMENT_CANCELLED",
            message = "用户取消 Google Play IAP",
            stage = "user_cancelled",
          ),
        )
      }
      else -> {
        resolveFailure(result, "purchase_updated")
      }
    }
  }

  /**
   * Needs the params stored at launch. If the listener fires after resolveMap has cleared them,
   * this branch resolves a null promise, which does nothing.
   */
  private fun handlePurchase(purchase: Purchase) {
    val params = pendingParams
    if (params == null) {
      resolveMap(
        buildResult(
          status = "fail",
          code = "PAYMENT_INVALID_STATE",
          message = "Google Play IAP 状态异常",
          stage = "params_missing",
        ),
      )
      return
    }

    // A pending purchase is returned with its token and order data, but no consume or acknowledge
    // is attempted for it.
    if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
      resolveMap(
        buildPurchaseResult(
          status = "pending",
          code = "PAYMENT_PENDING",
          message = "Google Play IAP 支付处理中",
          purchase = purchase,
          params = params,
        ),
      )
      return
    }

    // Any state other than PENDING or PURCHASED, such as an unspecified state, resolves as a
    // failure.
    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
      resolveMap(
        buildPurchaseResult(
          status = "fail",
          code = "PAYMENT_FAILED",
          message = "Google Play IAP 未完成购买",
          purchase = purchase,
          params = params,
        ),
      )
      return
    }

    // Built before the lifecycle call. Consume and acknowledge only add lifecycleAction and
    // possibly detail, so the status stays "success" even when they fail.
    val successResult = buildPurchaseResult(
      status = "success",
      code = STATUS_CODE_SUCCESS,
      message = "Google Play IAP 购买成功",
      purchase = purchase,
      params = params,
    )

    // consumable can be true only for INAPP products; subscriptions always take the acknowledge
    // path.
    if (params.consumable) {
      consumePurchase(purchase, successResult)
    } else {
      acknowledgePurchaseIfNeeded(purchase, successResult)
    }
  }

  /**
   * Resolves the success map in every case. The consume outcome is recorded as lifecycleAction
   * "consume", or as "consume_failed" with the billing debug message in detail.
   */
  private fun consumePurchase(purchase: Purchase, successResult: WritableMap) {
    val client = billingClient
    if (client == null) {
      resolveMap(successResult)
      return
    }

    val consumeParams = ConsumeParams.newBuilder()
      .setPurchaseToken(purchase.purchaseToken)
      .build()

    client.consumeAsync(consumeParams) { result, _ ->
      if (result.responseCode == BillingClient.BillingResponseCode.OK) {
        successResult.putString("lifecycleAction", "consume")
      } else {
        successResult.putString("lifecycleAction", "consume_failed")
        successResult.putString("detail", result.debugMessage)
      }
      resolveMap(successResult)
    }
  }

  /**
   * A purchase that is already acknowledged resolves with no lifecycleAction key. The elvis return
   * resolves the map and exits when no client exists.
   */
  private fun acknowledgePurchaseIfNeeded(purchase: Purchase, successResult: WritableMap) {
    val client = billingClient ?: return resolveMap(successResult)
    if (purchase.isAcknowledged) {
      resolveMap(successResult)
      return
    }

    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
      .setPurchaseToken(purchase.purchaseToken)
      .build()

    client.acknowledgePurchase(acknowledgeParams) { result ->
      if (result.responseCode == BillingClient.BillingResponseCode.OK) {
        successResult.putString("lifecycleAction", "acknowledge")
      } else {
        successResult.putString("lifecycleAction", "acknowledge_failed")
        successResult.putString("detail", result.debugMessage)
      }
      resolveMap(successResult)
    }
  }

  /**
   * Built once and cached. Enabling pending purchases for one-time products lets PENDING purchases
   * reach onPurchasesUpdated, where handlePurchase reports them as "pending".
   */
  private fun getBillingClient(): BillingClient {
    val existingClient = billingClient
    if (existingClient != null) {
      return existingClient
    }

    val nextClient = BillingClient.newBuilder(reactContext)
      .setListener(this)
      .enablePendingPurchases(
        PendingPurchasesParams.newBuilder()
          .enableOneTimeProducts()
          .build(),
      )
      .build()
    billingClient = nextClient
    return nextClient
  }

  /**
   * Maps a billing response code to a status and then to a code. For example, SERVICE_UNAVAILABLE
   * gives "unavailable" and PAYMENT_UNAVAILABLE, while DEVELOPER_ERROR gives "fail" and
   * PAYMENT_FAILED. A blank debug message falls back to the default message, and buildResult then
   * omits the blank detail.
   */
  private fun resolveFailure(result: BillingResult, stage: String) {
    val failureStatus = when (result.responseCode) {
      BillingClient.BillingResponseCode.USER_CANCELED -> "cancelled"
      BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
      BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
      BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
      BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
      -> "unavailable"
      else -> "fail"
    }
    val code = when (failureStatus) {
      "cancelled" -> "PAYMENT_CANCELLED"
      "unavailable" -> "PAYMENT_UNAVAILABLE"
      else -> "PAYMENT_FAILED"
    }

    resolveMap(
      buildResult(
        status = failureStatus,
        code = code,
        message = result.debugMessage.ifBlank { "Google Play IAP 支付失败" },
        stage = stage,
        detail = result.debugMessage,
      ),
    )
  }

  private fun resolveUnavailable(
    message: String,
    stage: String,
    detail: String = "",
  ) {
    resolveMap(
      buildResult(
        status = "unavailable",
        code = "PAYMENT_UNAVAILABLE",
        message = message,
        stage = stage,
        detail = detail,
      ),
    )
  }

  /**
   * Touches only the Play Billing fields. Clearing the promise means a second callback for the
   * same flow finds null and cannot resolve it again.
   */
  private fun resolveMap(result: WritableMap) {
    pendingPromise?.resolve(result)
    pendingPromise = null
    pendingParams = null
  }

  /**
   * The comparison ignores case, and any value other than "PRODUCTION" selects the test
   * environment.
   */
  private fun createPaymentsClient(activity: Activity, environment: String) =
    Wallet.getPaymentsClient(
      activity,
      Wallet.WalletOptions.Builder()
        .setEnvironment(
          if (environment.uppercase() == "PRODUCTION") {
            WalletConstants.ENVIRONMENT_PRODUCTION
          } else {
            WalletConstants.ENVIRONMENT_TEST
          },
        )
        .build(),
    )

  /**
   * Resolves the stored Google Pay promise from the sheet's result code. RESULT_OK needs both the
   * PaymentData in the intent and the stored params; if either is missing, the result is
   * "payment_data_missing".
   */
  private fun handleGooglePayActivityResult(resultCode: Int, data: Intent?) {
    when (resultCode) {
      Activity.RESULT_OK -> {
        val paymentData = data?.let(PaymentData::getFromIntent)
        val params = pendingGooglePayParams
        if (paymentData == null || params == null) {
          resolveGooglePayMap(
            buildResult(
              status = "fail",
              code = "PAYMENT_INVALID_STATE",
              message = "Google Pay 未返回支付数据",
              stage = "payment_data_missing",
            ),
          )
          return
        }

        resolveGooglePayMap(buildGooglePaySuccessResult(paymentData, params))
      }
      Activity.RESULT_CANCELED -> {
        resolveGooglePayMap(
          buildResult(
            status = "cancelled",
            code = "PAYMENT_CANCELLED",
            message = "用户取消 Google Pay",
            stage = "user_cancelled",
          ),
        )
      }
      AutoResolveHelper.RESULT_ERROR -> {
        // The status is read from the intent when present. The message falls back to a fixed text,
        // and detail falls back to a fixed code string.
        val status = data?.let(AutoResolveHelper::getStatusFromIntent)
        resolveGooglePayMap(
          buildResult(
            status = "fail",
            code = "PAYMENT_FAILED",
            message = status?.statusMessage ?: "Google Pay 支付失败",
            stage = "google_pay_error",
            detail = status?.statusCode?.toString() ?: "13",
          ),
        )
      }
      else -> {
        // Any other result code is reported with the raw code as detail; for example, a resultCode
        // of 5 gives detail "5".
        resolveGooglePayMap(
          buildResult(
            status = "fail",
            code = "PAYMENT_FAILED",
            message = "Google Pay 状态未知",
            stage = "unknown_result",
            detail = resultCode.toString(),
          ),
        )
      }
    }
  }

  /**
   * Adds the caller's payment id and tool name plus the parsed payment data to a success map that
   * uses STATUS_CODE_SUCCESS.
   */
  private fun buildGooglePaySuccessResult(
    paymentData: PaymentData,
    params: GooglePayPaymentParams,
  ): WritableMap =
    buildResult(
      status = "success",
      code = STATUS_CODE_SUCCESS,
      message = "Google Pay 授权成功",
    ).apply {
      putString("paymentId", params.paymentId)
      putString("paymentToolName", params.paymentToolName)
      putMap("paymentData", createGooglePayDataMap(paymentData))
    }

  /**
   * rawJson is put first, so it survives a parse failure. A null toJson becomes "", the JSONObject
   * constructor then throws, and only the exception's class name is recorded under parseError.
   */
  private fun createGooglePayDataMap(paymentData: PaymentData): WritableMap {
    val rawJson = paymentData.toJson().orEmpty()
    return Arguments.createMap().apply {
      putString("rawJson", rawJson)

      try {
        val json = JSONObject(rawJson)
        val paymentMethodData = json.optJSONObject("paymentMethodData")
        val tokenizationData = paymentMethodData?.optJSONObject("tokenizationData")
        // The nested tokenizationData map is added only when the response has one. In contrast,
        // type and description are always present and fall back to "" when paymentMethodData is
        // missing.
        if (tokenizationData != null) {
          putMap(
            "tokenizationData",
            Arguments.createMap().apply {
              putString("type", tokenizationData.optString("type"))
              putString("token", tokenizationData.optString("token"))
            },
          )
        }
        putString("type", paymentMethodData?.optString("type").orEmpty())
        putString("description", paymentMethodData?.optString("description").orEmpty())
      } catch (error: Exception) {
        putString("parseError", error::class.java.simpleName)
      }
    }
  }

  /**
   * Mirror of resolveMap for the Google Pay fields; it leaves the Play Billing state alone.
   */
  private fun resolveGooglePayMap(result: WritableMap) {
    pendingGooglePayPromise?.resolve(result)
    pendingGooglePayPromise = null
    pendingGooglePayParams = null
  }

  /**
   * Echoes the order identifiers from the request next to the purchase data. purchaseTime is a
   * Long of epoch milliseconds, sent as a double, which holds such values exactly.
   */
  private fun buildPurchaseResult(
    status: String,
    code: String,
    message: String,
    purchase: Purchase,
    params: GooglePlayIapParams,
  ): WritableMap =
    buildResult(status = status, code = code, message = message).apply {
      putString("productId", params.productId)
      putString("paymentId", params.paymentId)
      putString("orderNo", params.orderNo)
      putString("purchaseToken", purchase.purchaseToken)
      putString("orderId", purchase.orderId.orEmpty())
      putString("packageName", purchase.packageName)
      putDouble("purchaseTime", purchase.purchaseTime.toDouble())
      putInt("purchaseState", purchase.purchaseState)
      // Optional values are left out rather than written as null.
      params.quantity?.let { putInt("quantity", it) }
      params.obfuscatedAccountId?.let { putString("obfuscatedAccountId", it) }
      params.obfuscatedProfileId?.let { putString("obfuscatedProfileId", it) }
    }

  /**
   * stage and detail are written only when non-blank, so JavaScript sees either a non-blank string
   * or no key at all.
   */
  private fun buildResult(
    status: String,
    code: String,
    message: String,
    stage: String = "",
    detail: String = "",
  ): WritableMap =
    Arguments.createMap().apply {
      putString("status", status)
      putString("code", code)
      putString("message", message)
      if (stage.isNotBlank()) {
        putString("stage", stage)
      }
      if (detail.isNotBlank()) {
        putString("detail", detail)
      }
    }

  /**
   * Request fields after trimming and defaulting, kept in pendingParams from launch until the flow
   * resolves.
   */
  private data class GooglePlayIapParams(
    val productId: String,
    val paymentId: String,
    val orderNo: String,
    val productType: String,
    val consumable: Boolean,
    val quantity: Int?,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?,
  ) {
    companion object {
      fun from(params: ReadableMap): GooglePlayIapParams? {
        val productId = readString(params, "productId")
        val paymentId = readString(params, "paymentId")
        val orderNo = readString(params, "orderNo")
        // Returns null when productId, paymentId or orderNo is blank after trimming; the caller
        // then resolves PAYMENT_INVALID_PARAMS.
        if (productId.isBlank() || paymentId.isBlank() || orderNo.isBlank()) {
          return null
        }

        // Only "subs" in any case selects SUBS; anything else, including a missing key, selects
        // INAPP.
        val productType = when (readString(params, "productType").lowercase()) {
          BillingClient.ProductType.SUBS -> BillingClient.ProductType.SUBS
          else -> BillingClient.ProductType.INAPP
        }
        // The quantity is read only when the key is present and non-null. It is only copied into
        // the result map by buildPurchaseResult.
        val quantity = if (params.hasKey("quantity") && !params.isNull("quantity")) {
          params.getInt("quantity")
        } else {
          null
        }
        // Defaults to true for INAPP when the key is missing, and is forced to false for
        // subscriptions.
        val consumable = if (productType == BillingClient.ProductType.INAPP) {
          readBoolean(params, "consumable", defaultValue = true)
        } else {
          false
        }

        return GooglePlayIapParams(
          productId = productId,
          paymentId = paymentId,
          orderNo = orderNo,
          productType = productType,
          consumable = consumable,
          quantity = quantity,
          obfuscatedAccountId = readOptionalString(params, "obfuscatedAccountId"),
          obfuscatedProfileId = readOptionalString(params, "obfuscatedProfileId"),
        )
      }

      /**
       * A missing key and a null value both give "", and other values are trimmed, so
       * whitespace-only input counts as blank.
       */
      private fun readString(params: ReadableMap, key: String): String {
        if (!params.hasKey(key) || params.isNull(key)) {
          return ""
        }
        return params.getString(key)?.trim().orEmpty()
      }

      private fun readOptionalString(params: ReadableMap, key: String): String? {
        val value = readString(params, key)
        // Blank becomes null so callers can use a let block to skip unset ids.
        return value.ifBlank { null }
      }

      /**
       * Returns the default only for a missing or null key; otherwise the stored boolean is
       * returned.
       */
      private fun readBoolean(params: ReadableMap, key: String, defaultValue: Boolean): Boolean {
        if (!params.hasKey(key) || params.isNull(key)) {
          return defaultValue
        }
        return params.getBoolean(key)
      }
    }
  }

  /**
   * Google Pay request values. The environment is normalized here, and the fixed card and gateway
   * settings below are shared by all built requests.
   */
  private data class GooglePayPaymentParams(
    val paymentId: String,
    val paymentToolName: String,
    val amount: String,
    val currency: String,
    val countryCode: String,
    val environment: String,
  ) {
    companion object {
      fun from(params: ReadableMap): GooglePayPaymentParams? {
        val paymentId = readString(params, "paymentId")
        val paymentToolName = readString(params, "paymentToolName")
        val amount = readString(params, "amount")
        val currency = readString(params, "currency")
        val countryCode = readString(params, "countryCode")
        // All five fields, including countryCode, must be non-blank, or the caller resolves
        // PAYMENT_INVALID_PARAMS.
        if (
          paymentId.isBlank()
          || paymentToolName.isBlank()
          || amount.isBlank()
          || currency.isBlank()
          || countryCode.isBlank()
        ) {
          return null
        }

        return GooglePayPaymentParams(
          paymentId = paymentId,
          paymentToolName = paymentToolName,
          amount = amount,
          currency = currency,
          countryCode = countryCode,
          environment = when (readString(params, "environment").uppercase()) {
            "PRODUCTION" -> "PRODUCTION"
            else -> "TEST"
          },
        )
      }

      private fun readString(params: ReadableMap, key: String): String {
        if (!params.hasKey(key) || params.isNull(key)) {
          return ""
        }
        return params.getString(key)?.trim().orEmpty()
      }
    }

    /**
     * The allowed auth methods and card networks are used by both request builders and are also
     * echoed in the readiness failure detail.
     */
    private val allowedAuthMethods = listOf("PAN_ONLY", "CRYPTOGRAM_3DS")
    private val allowedCardNetworks = listOf("VISA", "MASTERCARD")
    private val billingAddressRequired = false
    private val merchantName = "Example Merchant"
    private val merchantId = "YOUR_GOOGLE_PAY_MERCHANT_ID"
    private val gateway = "alipayintl"
    /**
     * This initializer runs after the constructor properties are set, so environment already holds
     * its normalized value.
     */
    private val gatewayMerchantId = if (environment == "PRODUCTION") {
      "YOUR_PRODUCTION_GATEWAY_MERCHANT_ID"
    } else {
      "YOUR_TEST_GATEWAY_MERCHANT_ID"
    }

    /**
     * Checked by startGooglePayPayment before any Wallet call is made.
     */
    val hasRequiredGatewayConfig: Boolean = countryCode.isNotBlank()

    /**
     * A readiness request with API version 2.0 and only the base card method, without the
     * tokenization specification that the payment data request adds.
     */
    fun buildIsReadyToPayRequestJson(): String =
      JSONObject()
        .put("apiVersion", 2)
        .put("apiVersionMinor", 0)
        .put("allowedPaymentMethods", JSONArray().put(buildBaseCardPaymentMethod()))
        .toString()

    /**
     * Adds PAYMENT_GATEWAY tokenization with the gateway and gatewayMerchantId. The amount string
     * is passed through unchanged as a FINAL total price; for example, "9.99" stays "9.99".
     */
    fun buildPaymentDataRequestJson(): String =
      JSONObject()
        .put("apiVersion", 2)
        .put("apiVersionMinor", 0)
        .put(
          "allowedPaymentMethods",
          JSONArray().put(
            buildBaseCardPaymentMethod()
              .put(
                "tokenizationSpecification",
                JSONObject()
                  .put("type", "PAYMENT_GATEWAY")
                  .put(
                    "parameters",
                    JSONObject()
                      .put("gateway", gateway)
                      .put("gatewayMerchantId", gatewayMerchantId),
                  ),
              ),
          ),
        )
        .put(
          "transactionInfo",
          JSONObject()
            .put("totalPriceStatus", "FINAL")
            .put("totalPrice", amount)
            .put("currencyCode", currency)
            .apply {
              if (countryCode.isNotBlank()) {
                put("countryCode", countryCode)
              }
            },
        )
        .put(
          "merchantInfo",
          JSONObject()
            .put("merchantName", merchantName)
            .apply {
              // merchantId is included only when non-blank; countryCode above follows the same
              // rule.
              if (merchantId.isNotBlank()) {
                put("merchantId", merchantId)
              }
            },
        )
        .toString()

    /**
     * Returns a new object on each call, so the payment data request can add tokenization to it
     * without changing the readiness request.
     */
    private fun buildBaseCardPaymentMethod(): JSONObject =
      JSONObject()
        .put("type", "CARD")
        .put(
          "parameters",
          JSONObject()
            .put("allowedAuthMethods", JSONArray(allowedAuthMethods))
            .put("allowedCardNetworks", JSONArray(allowedCardNetworks))
            .put("billingAddressRequired", billingAddressRequired),
        )

    /**
     * Builds the JSON string placed in detail when the device is not ready. The exception fields
     * are "" when the task reported false without an exception.
     */
    fun buildReadinessFailureDetail(error: Exception?): String =
      JSONObject()
        .put("environment", environment)
        .put("currency", currency)
        .put("countryCode", countryCode)
        .put("allowedAuthMethods", JSONArray(allowedAuthMethods))
        .put("allowedCardNetworks", JSONArray(allowedCardNetworks))
        .put("gateway", gateway)
        .put("gatewayMerchantId", gatewayMerchantId)
        .put("exceptionClass", error?.javaClass?.simpleName.orEmpty())
        .put("exceptionMessage", error?.message.orEmpty())
        .toString()
  }

  companion object {
    /**
     * STATUS_CODE_SUCCESS is the code for both Google Pay and Play Billing success. The request
     * code links the AutoResolveHelper launch to the listener's filter.
     */
    private const val STATUS_CODE_SUCCESS = "0"
    private const val GOOGLE_PAY_REQUEST_CODE = 4105
  }
}
