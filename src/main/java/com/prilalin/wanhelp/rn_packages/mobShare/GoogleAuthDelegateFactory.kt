/*
 * Runs a two-stage Google login for React Native. The first stage uses Google Sign-In to get an
 * account and ID token. The second uses the Identity authorization API to get an access token.
 * authorize() parks the promise in pendingPromise and launches the sign-in screen. Activity
 * results come back through the listener registered in init and are routed by request code. When
 * consent is needed, the first-stage account waits in pendingAuthorizationAccount. Every outcome
 * ends in resolvePending or rejectPending, which clear both fields, so only one request is in
 * flight and its promise settles once.
 */
package com.prilalin.wanhelp.rn_packages.mobShare

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope

/**
 * Each call builds a new implementation, and each one registers its own activity listener on the
 * context.
 */
internal object GoogleAuthDelegateFactory {
  fun create(
    reactContext: ReactApplicationContext,
  ): GoogleAuthDelegate = GoogleAuthDelegateImpl(reactContext)
}

private class GoogleAuthDelegateImpl(
  private val reactContext: ReactApplicationContext,
) : GoogleAuthDelegate {
  /**
   * Non-null from the moment authorize() accepts a request until it is settled; it also serves as
   * the busy flag checked in authorize().
   */
  private var pendingPromise: Promise? = null
  /**
   * Set only just before the consent screen launches, so the account from the sign-in stage can be
   * paired with the consent result.
   */
  private var pendingAuthorizationAccount: GoogleSignInAccount? = null

  private val activityEventListener =
    object : BaseActivityEventListener() {
      override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
      ) {
        // The listener sees results for every activity in the React context, so request codes
        // other than these two are ignored.
        when (requestCode) {
          GOOGLE_SIGN_IN_REQUEST_CODE -> handleSignInResult(data)
          GOOGLE_AUTHORIZATION_REQUEST_CODE -> handleAuthorizationResolutionResult(data)
        }
      }
    }

  init {
    // Without this registration, results from startActivityForResult and
    // startIntentSenderForResult would never reach the handlers.
    reactContext.addActivityEventListener(activityEventListener)
  }

  override fun authorize(promise: Promise) {
    // Trimming makes a whitespace-only ID count as unconfigured in the check below.
    val clientId = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com".trim()
    val currentActivity = reactContext.currentActivity

    if (clientId.isEmpty()) {
      promise.reject("AUTHORIZE_FAILED", "Google Web ClientID 未配置")
      return
    }
    if (currentActivity == null) {
      promise.reject("AUTHORIZE_FAILED", "当前页面暂不可调起 Google 授权")
      return
    }
    // A second call while one is pending is rejected with AUTHORIZE_BUSY, so the stored promise is
    // never overwritten.
    if (pendingPromise != null) {
      promise.reject("AUTHORIZE_BUSY", "Google 授权处理中，请稍后再试")
      return
    }

    // Stored before any asynchronous step so every later callback can settle it through
    // resolvePending or rejectPending.
    pendingPromise = promise
    val googleSignInClient =
      GoogleSignIn.getClient(
        currentActivity,
        buildGoogleSignInOptions(clientId),
      )
    // Clears the last signed-in account first. The launch runs on completion whether signOut
    // succeeded or failed.
    googleSignInClient.signOut().addOnCompleteListener {
      Log.d(GOOGLE_AUTH_TAG, "start official Google Sign-In")
      try {
        currentActivity.startActivityForResult(
          googleSignInClient.getSignInIntent(),
          GOOGLE_SIGN_IN_REQUEST_CODE,
        )
      } catch (error: Exception) {
        Log.e(GOOGLE_AUTH_TAG, "Google Sign-In launch failed", error)
        // Rejecting here clears pendingPromise; otherwise every later call would get
        // AUTHORIZE_BUSY.
        rejectPending("AUTHORIZE_FAILED", "Google 授权拉起失败: ${error.message}", error)
      }
    }
  }

  /**
   * Requests an ID token for the given web client ID, plus email and profile.
   */
  private fun buildGoogleSignInOptions(webClientId: String): GoogleSignInOptions =
    GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestIdToken(webClientId)
      .requestEmail()
      .requestProfile()
      .build()

  /**
   * getResult throws ApiException for a failed sign-in. SIGN_IN_CANCELLED maps to
   * AUTHORIZE_CANCELLED and any other status to AUTHORIZE_FAILED. A null account throws at !! and
   * lands in the generic catch.
   */
  private fun handleSignInResult(data: Intent?) {
    try {
      val account =
        GoogleSignIn.getSignedInAccountFromIntent(data)
          .getResult(ApiException::class.java)
      // On success the flow moves straight to the access-token stage; the promise stays pending.
      requestAccessToken(account!!)
    } catch (error: ApiException) {
      val statusText = GoogleSignInStatusCodes.getStatusCodeString(error.statusCode)
      val code =
        if (error.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
          "AUTHORIZE_CANCELLED"
        } else {
          "AUTHORIZE_FAILED"
        }
      Log.e(GOOGLE_AUTH_TAG, "Google Sign-In failed status=$statusText", error)
      rejectPending(code, "Google 授权失败: $statusText", error)
    } catch (error: Exception) {
      Log.e(GOOGLE_AUTH_TAG, "Google Sign-In failed", error)
      rejectPending("AUTHORIZE_FAILED", "Google 授权失败: ${error.message}", error)
    }
  }

  /**
   * Needs both a live activity and the android.accounts.Account from sign-in. It asks the
   * authorization client for the scopes below, and any task failure rejects.
   */
  private fun requestAccessToken(account: GoogleSignInAccount) {
    val currentActivity = reactContext.currentActivity
    val googleAccount = account.account

    if (currentActivity == null) {
      rejectPending("AUTHORIZE_FAILED", "当前页面暂不可完成 Google 授权")
      return
    }
    if (googleAccount == null) {
      rejectPending("AUTHORIZE_FAILED", "Google 授权未返回账号信息")
      return
    }

    val authorizationRequest =
      AuthorizationRequest.builder()
        .setAccount(googleAccount)
        .setRequestedScopes(buildAccessTokenScopes())
        .build()

    Identity.getAuthorizationClient(currentActivity)
      .authorize(authorizationRequest)
      .addOnSuccessListener { authorizationResult ->
        handleAuthorizationResult(currentActivity, account, authorizationResult!!)
      }
      .addOnFailureListener { error ->
        Log.e(GOOGLE_AUTH_TAG, "Google access token authorization failed", error)
        rejectPending("AUTHORIZE_FAILED", "Google 授权失败: ${error.message}", error)
      }
  }

  /**
   * Asks for profile and email both as full scope URLs and as the short openid, profile and email
   * names.
   */
  private fun buildAccessTokenScopes(): List<Scope> =
    listOf(
      Scope("https://www.googleapis.com/auth/userinfo.profile"),
      Scope("https://www.googleapis.com/auth/userinfo.email"),
      Scope("openid"),
      Scope("profile"),
      Scope("email"),
    )

  /**
   * If the result has a resolution, the user must consent first. The pending intent is launched,
   * and its outcome comes back through the listener under the second request code. Without a
   * resolution, the tokens are already present and the promise resolves directly.
   */
  private fun handleAuthorizationResult(
    activity: Activity,
    account: GoogleSignInAccount,
    authorizationResult: AuthorizationResult,
  ) {
    if (authorizationResult.hasResolution()) {
      val pendingIntent = authorizationResult.getPendingIntent()
      if (pendingIntent == null) {
        rejectPending("AUTHORIZE_FAILED", "Google 授权需要确认但未返回确认窗口")
        return
      }

      try {
        // Saved before the launch so handleAuthorizationResolutionResult can use this account, not
        // only whatever the result intent converts to.
        pendingAuthorizationAccount = account
        activity.startIntentSenderForResult(
          pendingIntent.intentSender,
          GOOGLE_AUTHORIZATION_REQUEST_CODE,
          null,
          0,
          0,
          0,
        )
      } catch (error: IntentSender.SendIntentException) {
        Log.e(GOOGLE_AUTH_TAG, "Google authorization resolution launch failed", error)
        rejectPending("AUTHORIZE_FAILED", "Google 授权确认拉起失败: ${error.message}", error)
      }
      // The promise stays pending here until the consent result arrives.
      return
    }

    resolveWithAuthorizationResult(account, authorizationResult)
  }

  /**
   * A null result intent is reported as cancellation. Failures are classified by status code the
   * same way as in handleSignInResult.
   */
  private fun handleAuthorizationResolutionResult(data: Intent?) {
    if (data == null) {
      rejectPending("AUTHORIZE_CANCELLED", "Google 授权已取消")
      return
    }

    try {
      val authorizationResult =
        Identity.getAuthorizationClient(reactContext)
          .getAuthorizationResultFromIntent(data)
      // The stored sign-in account wins; converting the authorization result is only the fallback.
      val account =
        pendingAuthorizationAccount
          ?: authorizationResult.toGoogleSignInAccount()
      if (account == null) {
        rejectPending("AUTHORIZE_FAILED", "Google 授权未返回账号信息")
        return
      }
      resolveWithAuthorizationResult(account, authorizationResult)
    } catch (error: ApiException) {
      val statusText = GoogleSignInStatusCodes.getStatusCodeString(error.statusCode)
      val code =
        if (error.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
          "AUTHORIZE_CANCELLED"
        } else {
          "AUTHORIZE_FAILED"
        }
      Log.e(GOOGLE_AUTH_TAG, "Google authorization resolution failed status=$statusText", error)
      rejectPending(code, "Google 授权失败: $statusText", error)
    } catch (error: Exception) {
      Log.e(GOOGLE_AUTH_TAG, "Google authorization resolution failed", error)
      rejectPending("AUTHORIZE_FAILED", "Google 授权失败: ${error.message}", error)
    }
  }

  private fun resolveWithAuthorizationResult(
    account: GoogleSignInAccount,
    authorizationResult: AuthorizationResult,
  ) {
    // The access token is mandatory. The ID token may end up as an empty string.
    val accessToken = authorizationResult.accessToken?.trim().orEmpty()
    val idToken = account.idToken?.trim().orEmpty()
    if (accessToken.isEmpty()) {
      rejectPending("AUTHORIZE_FAILED", "Google 授权未返回 Access Token")
      return
    }

    // Resolves { rawData: {...} }, the same outer shape as the ShareSDK branch of
    // MobShareModule.authorize.
    val resultMap = Arguments.createMap()
    resultMap.putMap(
      "rawData",
      buildRawData(
        account = account,
        accessToken = accessToken,
        idToken = idToken,
        grantedScopes = authorizationResult.grantedScopes.orEmpty(),
      ),
    )
    resolvePending(resultMap)
  }

  private fun buildRawData(
    account: GoogleSignInAccount,
    accessToken: String,
    idToken: String,
    grantedScopes: List<String>,
  ): WritableMap {
    // Each value is written under several key spellings (for example, token, access_token and
    // accessToken) so callers expecting either style find it. Missing fields become empty strings,
    // not nulls.
    val rawData = Arguments.createMap()
    val accountId = account.id.orEmpty()
    val displayName = account.displayName.orEmpty()

    rawData.putString("token", accessToken)
    rawData.putString("access_token", accessToken)
    rawData.putString("accessToken", accessToken)
    rawData.putString("idToken", idToken)
    rawData.putString("id_token", idToken)
    rawData.putString("id", accountId)
    rawData.putString("uid", accountId)
    rawData.putString("userID", accountId)
    rawData.putString("email", account.email.orEmpty())
    rawData.putString("nickname", displayName)
    rawData.putString("displayName", displayName)
    rawData.putString("given_name", account.givenName.orEmpty())
    rawData.putString("family_name", account.familyName.orEmpty())
    rawData.putString("picture", account.photoUrl?.toString().orEmpty())
    rawData.putString("serverAuthCode", account.serverAuthCode.orEmpty())
    // Scopes are comma-joined; for example, ["openid", "email"] becomes "openid,email".
    rawData.putString("requestedScopes", grantedScopes.joinToString(","))
    // Stored as the string "true", not a boolean.
    rawData.putString("isSigin", "true")
    return rawData
  }

  /**
   * Does nothing when no request is pending. State is cleared before resolving, so a reentrant
   * call cannot see stale fields.
   */
  private fun resolvePending(resultMap: WritableMap) {
    val promise = pendingPromise ?: return
    pendingAuthorizationAccount = null
    pendingPromise = null
    promise.resolve(resultMap)
  }

  /**
   * Mirrors resolvePending. The cause is attached only when one was given.
   */
  private fun rejectPending(
    code: String,
    message: String,
    error: Throwable? = null,
  ) {
    val promise = pendingPromise ?: return
    pendingAuthorizationAccount = null
    pendingPromise = null
    if (error == null) {
      promise.reject(code, message)
    } else {
      promise.reject(code, message, error)
    }
  }
}

private const val GOOGLE_AUTH_TAG = "GoogleAuth"
/**
 * The two request codes must differ so onActivityResult can tell sign-in results from consent
 * results.
 */
private const val GOOGLE_SIGN_IN_REQUEST_CODE = 14214
private const val GOOGLE_AUTHORIZATION_REQUEST_CODE = 14215
