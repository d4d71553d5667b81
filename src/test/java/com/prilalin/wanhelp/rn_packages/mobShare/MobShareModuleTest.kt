/*
 * Exercises the MobShareBridge module through the React bridge: privacy consent, share intents for
 * each channel, and login through ShareSDK and Google sign-in. Every call goes through call, which
 * idles the main looper so posted work finishes before the promise is read. Share tests first
 * assert the not-installed rejection, then register a package or an activity in the shadow package
 * manager and check the intent the module started. authorize takes a numeric platform id and
 * resolves a map whose rawData holds the account fields, or rejects with a code and message pair.
 */
package com.prilalin.wanhelp.rn_packages.mobShare

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import cn.sharesdk.facebook.Facebook
import cn.sharesdk.framework.ShareSDK
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.mob.MobSDK
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobShareModuleTest {
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val packageManager = shadowOf(activity.packageManager)

  private fun call(method: String, vararg args: Any?): PromiseImpl {
    val bridge = (activity.application as MainApplication).reactNativeHost.reactContext.bridge
    // The vararg list becomes the JSON argument array with each value kept in its position, so
    // authorize can be called with a null second argument.
    val promise = bridge.call("MobShareBridge", method, JSONArray(args.toList())) as PromiseImpl
    shadowOf(Looper.getMainLooper()).idle()
    return promise
  }

  /**
   * Code and message are compared as one pair, so a failure shows both at once.
   */
  private fun assertRejected(code: String, message: String, promise: PromiseImpl) {
    assertEquals(code to message, promise.code to promise.message)
  }

  /**
   * Installs a bare package with no activities, enough for a presence check by package name.
   */
  private fun install(packageName: String) {
    packageManager.installPackage(
      PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
      },
    )
  }

  /**
   * Registers <package>.ShareActivity with the filter plus the default category, which implicit
   * startActivity resolution requires.
   */
  private fun addActivity(packageName: String, filter: IntentFilter) {
    val component = ComponentName(packageName, "$packageName.ShareActivity")
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
  }

  /**
   * Takes the next activity started through the application context.
   */
  private fun nextStarted(): Intent = shadowOf(activity.application).nextStartedActivity

  @Test
  fun uploadPrivacyPermissionStatusSubmitsTheUsersAnswer() {
    // Passing false resolves true, and the answer must reach MobSDK as a policy grant result of
    // false.
    assertEquals(true, call("uploadPrivacyPermissionStatus", false).value)
    assertEquals(false, MobSDK.getPolicyGrantResult())
  }

  @Test
  fun wechatShareHandsTitleUrlAndTextToTheInstalledClient() {
    val link = JSONObject().put("title", "Hi").put("url", "https://example.com/a")
    // Before the client is installed, even a complete link rejects as not installed.
    assertRejected("CLIENT_NOT_INSTALLED", "WeChat is not installed", call("shareToWechatMoments", link))

    install("com.tencent.mm")
    // Once installed, a link without a title rejects with INVALID_PARAMS.
    assertRejected("INVALID_PARAMS", "微信好友分享：title和url参数不能为空", call("shareToWechatFriend", JSONObject().put("url", "https://example.com/a")))
    assertEquals(true, call("shareToWechatFriend", JSONObject(link.toString()).put("description", "Come")).value)
    val sent = nextStarted()
    // The subject is the title, and the text is the description, a newline, then the url.
    assertEquals(listOf(Intent.ACTION_SEND, "com.tencent.mm", "Hi", "Come\nhttps://example.com/a"),
      listOf(sent.action, sent.`package`, sent.getStringExtra(Intent.EXTRA_SUBJECT), sent.getStringExtra(Intent.EXTRA_TEXT)))
  }

  @Test
  fun facebookShareOpensAFacebookAppElseGoesThroughShareSdk() {
    val link = JSONObject().put("title", "Hi").put("url", "https://example.com/a")
    assertRejected("CLIENT_NOT_INSTALLED", "Facebook is not installed", call("shareToFacebook", link))

    // An activity that accepts text/plain sends is enough here; link.put adds the description to
    // the shared object, which then travels as its own extra while the url is the text.
    addActivity("com.facebook.lite", IntentFilter(Intent.ACTION_SEND, "text/plain"))
    assertEquals(true, call("shareToFacebook", link.put("description", "Quote")).value)
    val sent = nextStarted()
    assertEquals(listOf("com.facebook.lite", "https://example.com/a", "Quote"),
      listOf(sent.`package`, sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra("com.facebook.platform.extra.DESCRIPTION")))
  }

  @Test
  fun messengerShareOpensTheMessengerLinkWhenTheAppIsThere() {
    // With checkActivities on, starting an intent that no activity matches fails as it would on a
    // device.
    shadowOf(activity.application).checkActivities(true)
    val link = JSONObject().put("url", "https://example.com/a?b=1")
    assertRejected("CLIENT_NOT_INSTALLED", "Messenger is not installed", call("shareToMessenger", link))
    assertRejected("INVALID_PARAMS", "Messenger分享：URL参数不能为空", call("shareToMessenger", JSONObject()))

    addActivity("com.facebook.orca", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("fb-messenger") })
    assertEquals(true, call("shareToMessenger", link).value)
    // The url is form-encoded into the link query: ':' becomes %3A, '/' %2F, '?' %3F and '=' %3D.
    assertEquals("fb-messenger://share/?link=https%3A%2F%2Fexample.com%2Fa%3Fb%3D1", nextStarted().dataString)
  }

  @Test
  fun textSharesGoToXLineAndWhatsAppButNotQq() {
    install("com.twitter.android")
    assertEquals(true, call("shareToTwitter", JSONObject().put("text", "hello")).value)
    val sent = nextStarted()
    assertEquals(listOf("com.twitter.android", "hello"), listOf(sent.`package`, sent.getStringExtra(Intent.EXTRA_TEXT)))

    // No package is installed for the LINE share, so it rejects; WhatsApp without text rejects on
    // params; QQ rejects as unsupported even with empty params.
    assertRejected("CLIENT_NOT_INSTALLED", "LINE is not installed", call("shareToLine", JSONObject().put("text", "hello")))
    assertRejected("INVALID_PARAMS", "WhatsApp分享：text参数不能为空", call("shareToWhatsApp", JSONObject()))
    assertRejected("SHARE_UNSUPPORTED_CHANNEL", "国际版暂不支持 QQ 分享", call("shareToQQ", JSONObject()))
  }

  @Test
  fun shareSdkAuthorizeSignsInOnlyTheAccountATestSets() {
    // With no account set by the test, authorize resolves to nothing and rejects as cancelled.
    assertRejected("AUTHORIZE_CANCELLED", "用户取消授权", call("authorize", 10, null))

    // Stores an account for the Facebook platform; the next authorize call returns its fields
    // under rawData, with expiresIn as a JS number.
    ShareSDK.setAuthorizeAccount(Facebook.NAME, JSONObject().put("userID", "42").put("token", "t-1").put("expiresIn", 7200))
    val rawData = (call("authorize", 58, JSONObject()).value as ReadableMap).getMap("rawData")!!
    assertEquals(listOf("42", "t-1", 7200.0), listOf(rawData.getString("userID"), rawData.getString("token"), rawData.getDouble("expiresIn")))

    // A new authorize drops the stored account first; nobody signs in this time.
    assertRejected("AUTHORIZE_CANCELLED", "用户取消授权", call("authorize", 46, null))
    // After that call the stored account data is gone: exportData returns null.
    assertNull(ShareSDK.getPlatform(Facebook.NAME)!!.db.exportData())
    assertRejected("PLATFORM_NOT_FOUND", "平台实例获取失败: Apple", call("authorize", 61, null))
    assertRejected("INVALID_PLATFORM", "不支持的平台类型: 5", call("authorize", 5, null))
  }

  @Test
  fun googleAuthorizeSignsInThenGetsTheAccessTokenThroughConsent() {
    // The first Google authorize stays pending while sign-in runs, and a second one started
    // meanwhile rejects as busy.
    val cancelled = call("authorize", 14, null)
    assertRejected("AUTHORIZE_BUSY", "Google 授权处理中，请稍后再试", call("authorize", 14, null))
    val signIn = shadowOf(activity).nextStartedActivityForResult
    assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.action)
    shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
    shadowOf(Looper.getMainLooper()).idle()
    // Cancelling the sign-in screen rejects the first promise, with the sign-in cancelled status
    // in its message.
    assertRejected("AUTHORIZE_CANCELLED", "Google 授权失败: SIGN_IN_CANCELLED", cancelled)

    val account = GoogleSignInAccount("42", "id-1", "ann@example.com", "Ann Lee", "Ann", "Lee", null, null)
    // Runs one full flow: answers sign-in with the account, idles so the module can start consent
    // through an IntentSender, then answers that request with an authorization result holding the
    // token and two scopes.
    fun signInAndConsent(accessToken: String): PromiseImpl {
      val promise = call("authorize", 14, null)
      shadowOf(activity).receiveResult(
        shadowOf(activity).nextStartedActivityForResult.intent,
        Activity.RESULT_OK,
        Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account),
      )
      shadowOf(Looper.getMainLooper()).idle()
      val consent = shadowOf(activity).lastIntentSenderRequest
      val granted = AuthorizationResult(accessToken, listOf("openid", "email"), null, null)
      shadowOf(activity).callOnActivityResult(consent.requestCode, Activity.RESULT_OK, Intent().putExtra(AuthorizationClient.EXTRA_AUTHORIZATION_RESULT, granted))
      return promise
    }
    // A blank access token counts as missing and rejects.
    assertRejected("AUTHORIZE_FAILED", "Google 授权未返回 Access Token", signInAndConsent(" "))

    val rawData = (signInAndConsent("access-1").value as ReadableMap).getMap("rawData")!!
    // requestedScopes joins the scopes with commas, nickname is the account's display name, and
    // isSigin is the string true.
    assertEquals(
      listOf("access-1", "id-1", "42", "ann@example.com", "Ann Lee", "openid,email", "true"),
      listOf("accessToken", "idToken", "userID", "email", "nickname", "requestedScopes", "isSigin").map { rawData.getString(it) },
    )
  }
}
