/*
 * A React Native module registered as "MobShareBridge" that exposes third-party login and sharing
 * to JS. authorize() maps a numeric platform type to a ShareSDK platform name. Google goes to the
 * Google delegate; other platforms go through ShareSDK, whose DB export and callback map are
 * flattened into a rawData map. Each ShareSDK share method follows the same order: validate the
 * params, submit the privacy grant, get the platform instance, build ShareParams, attach a
 * listener that turns complete, error or cancel into a promise result, and call share(). Facebook
 * first tries native client intents, Messenger uses a URL-scheme intent only, and QQ is handed to
 * its delegate.
 */
package com.prilalin.wanhelp.rn_packages.mobShare

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import cn.sharesdk.facebook.Facebook
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.google.GooglePlus
import cn.sharesdk.line.Line
import cn.sharesdk.system.email.Email
import cn.sharesdk.twitter.Twitter
import cn.sharesdk.wechat.favorite.WechatFavorite
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import cn.sharesdk.whatsapp.WhatsApp
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mob.MobSDK
import com.prilalin.wanhelp.R
import java.net.URLEncoder

/**
 * Package names tried by tryShareToFacebookClient, in the order listed in facebookClientPackages.
 */
private const val FACEBOOK_LITE_PACKAGE_NAME = "com.facebook.lite"
private const val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"

class MobShareModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Both delegates are created once per module instance and live as long as it does.
     */
    private val qqShareDelegate = QqShareDelegateFactory.create(reactContext)
    private val googleAuthDelegate = GoogleAuthDelegateFactory.create(reactContext)

    // ==================== 平台类型常量 ====================
    companion object {
        // The numeric values JS passes as platformType. Several of them resolve to the same
        // ShareSDK name in getPlatformNameByType.
        const val PLATFORM_UNKNOWN = 0
        const val PLATFORM_TWITTER = 1
        const val PLATFORM_FACEBOOK = 10
        const val PLATFORM_GOOGLE_PLUS = 14
        const val PLATFORM_EMAIL = 18
        const val PLATFORM_WECHAT = 22
        const val PLATFORM_WECHAT_MOMENTS = 23
        const val PLATFORM_WECHAT_FAVORITE = 37
        const val PLATFORM_FACEBOOK_MESSENGER = 46
        const val PLATFORM_FACEBOOK_ACCOUNT = 58
        const val PLATFORM_APPLE = 61
        const val PLATFORM_LINE = 42
        const val PLATFORM_WHATSAPP = 43
        const val PLATFORM_WECHAT_PLATFORM = 997
    }
    /**
     * The order matters: the full app is tried before Lite, and the first one that launches wins.
     */
    private val facebookClientPackages = listOf(
        FACEBOOK_PACKAGE_NAME, // Facebook
        FACEBOOK_LITE_PACKAGE_NAME,   // Facebook Lite
    )

    /**
     * Fills the app name, read from its own string resource, into the share_client_not_installed
     * format string.
     */
    private fun buildClientNotInstalledMessage(appNameResId: Int): String {
        val appName = reactApplicationContext.getString(appNameResId)
        return reactApplicationContext.getString(R.string.share_client_not_installed, appName)
    }

    override fun getName(): String {
        return "MobShareBridge"
    }

    /**
     * 上传隐私权限状态给 MobTech
     * @param isAgree 用户是否同意隐私政策
     */
    @ReactMethod
    fun uploadPrivacyPermissionStatus(isAgree: Boolean, promise: Promise) {
        // Passes the user's real choice through, unlike MobPrivacyGrant, which always submits
        // true. The promise resolves true no matter what.
        Log.d("ShareSDK", "uploadPrivacyPermissionStatus: $isAgree")
        MobSDK.submitPolicyGrantResult(isAgree)
        promise.resolve(true)
    }

    /**
     * 将平台类型枚举值转换为平台名称
     */
    private fun getPlatformNameByType(platformType: Int): String? {
        // Several types collapse to one name; for example, 10, 58 and 46 all give Facebook.NAME,
        // and 22 and 997 give Wechat.NAME. 0 and any unlisted value give null, which authorize
        // rejects as INVALID_PLATFORM.
        return when (platformType) {
            PLATFORM_UNKNOWN -> null
            PLATFORM_TWITTER -> Twitter.NAME
            PLATFORM_FACEBOOK -> Facebook.NAME
            PLATFORM_FACEBOOK_ACCOUNT -> Facebook.NAME
            PLATFORM_GOOGLE_PLUS -> GooglePlus.NAME
            PLATFORM_EMAIL -> Email.NAME
            PLATFORM_WECHAT -> Wechat.NAME
            PLATFORM_WECHAT_PLATFORM -> Wechat.NAME
            PLATFORM_WECHAT_MOMENTS -> WechatMoments.NAME
            PLATFORM_WECHAT_FAVORITE -> WechatFavorite.NAME
            PLATFORM_FACEBOOK_MESSENGER -> Facebook.NAME
            PLATFORM_APPLE -> "Apple"
            PLATFORM_LINE -> Line.NAME
            PLATFORM_WHATSAPP -> WhatsApp.NAME
            else -> null
        }
    }

    /**
     * 授权第三方账号
     * @param platformType 平台类型枚举值
     * @param settings 授权设置（可选）
     */
    @ReactMethod
    fun authorize(platformType: Int, settings: ReadableMap?, promise: Promise) {
        // 将平台类型枚举值转换为平台名称
        val platformName = getPlatformNameByType(platformType)
        // The name lookup runs first, so a Google request must also appear in the when table to
        // reach the delegate.
        if (platformName == null) {
            promise.reject("INVALID_PLATFORM", "不支持的平台类型: $platformType")
            return
        }

        // Google authorization goes through the official Google Sign-In delegate instead of ShareSDK.
        if (platformType == PLATFORM_GOOGLE_PLUS) {
            Log.d("ShareSDK", "authorize route to official Google Sign-In platformType=$platformType")
            googleAuthDelegate.authorize(promise)
            return
        }

        Log.d(
            "ShareSDK",
            "authorize start platformType=$platformType platformName=$platformName settings=${settings?.toHashMap().toString()}"
        )

        // The privacy grant is submitted before ShareSDK.getPlatform is touched.
        MobPrivacyGrant.submitBefore("authorize:$platformName")
        val platform = ShareSDK.getPlatform(platformName)
        if (platform == null) {
            promise.reject("PLATFORM_NOT_FOUND", "平台实例获取失败: $platformName")
            return
        }
        // SSO is turned off before authorizing.
        platform.SSOSetting(false)
        // The listener must be attached before platform.authorize, because the callbacks go to
        // whichever listener is set at that time.
        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(plat: Platform?, action: Int, hashMap: HashMap<String, Any>?) {
                Log.d(
                    "ShareSDK",
                    "authorize onComplete platform=$platformName action=$action"
                )

                val platformInfo = Arguments.createMap()
                // exportData gives a JSON string of the platform's stored account data. A parse
                // failure is swallowed, so rawData may hold only the callback map entries.
                val result = plat?.db?.exportData()
                val resultMap = Arguments.createMap()
                if (!result.isNullOrEmpty()) {
                    try {
                        // Gson parses untyped JSON numbers as Double, so numeric fields reach JS
                        // through the Double branch of putValueToWritableMap.
                        val dataMap = Gson().fromJson<Map<String, Any>>(
                            result,
                            object : TypeToken<Map<String, Any>>() {}.type
                        )
                        dataMap?.forEach { (key, value) ->
                            putValueToWritableMap(resultMap, key, value)
                        }
                    } catch (e: Exception) {
                        // JSON 解析失败时忽略
                    }
                }
                
                // 合并 HashMap<String, Any> 中的数据
                if (hashMap != null && hashMap.isNotEmpty()) {
                    // These are written after the DB entries, so on a shared key the callback
                    // value replaces the exported one.
                    for ((key, value) in hashMap) {
                        putValueToWritableMap(resultMap, key, value)
                    }
                }
                
                // The result is { rawData: {...} }, the same outer shape the Google delegate
                // resolves.
                platformInfo.putMap("rawData", resultMap)
                promise.resolve(platformInfo)
            }

            override fun onError(plat: Platform?, action: Int, throwable: Throwable?) {
                Log.e(
                    "ShareSDK",
                    "authorize onError platform=$platformName action=$action throwableClass=${throwable?.javaClass?.name} message=${throwable?.message}",
                    throwable
                )
                // The message joins the exported DB string and the throwable message; a missing
                // part shows up as "null".
                promise.reject(
                    "AUTHORIZE_FAILED",
                    "授权失败: " + plat?.db?.exportData() + " " + throwable?.message,
                    throwable
                )
            }

            override fun onCancel(plat: Platform?, action: Int) {
                Log.d(
                    "ShareSDK",
                    "authorize onCancel platform=$platformName action=$action"
                )
                promise.reject("AUTHORIZE_CANCELLED", "用户取消授权", Exception("Authorize cancelled"))
            }
        })
        // Any existing authorization is removed first, so each call authorizes again instead of
        // reusing stored credentials.
        if (platform.isAuthValid) {
            platform.removeAccount(true)
            Log.d("ShareSDK", "authorize removeAccount platform=$platformName")
        }
        val permissions = arrayOf("user_info", "login_id")
        Log.d(
            "ShareSDK",
            "authorize invoke platform.authorize platform=$platformName permissions=${permissions.joinToString()} skipClientValidityCheck=true"
        )

        platform.authorize(permissions)
    }

    /**
     * 辅助方法：将 Any 类型的值放入 WritableMap
     */
    private fun putValueToWritableMap(map: WritableMap, key: String, value: Any?) {
        // Recursive conversion. Nested maps keep only String keys, and lists go through
        // pushValueToWritableArray. Only Int matches the Int branch, so a Long such as 5L falls to
        // the else branch and is stored as "5".
        when (value) {
            is String -> map.putString(key, value)
            is Int -> map.putInt(key, value)
            is Boolean -> map.putBoolean(key, value)
            is Double -> map.putDouble(key, value)
            is Map<*, *> -> {
                val nestedMap = Arguments.createMap()
                value.forEach { (k, v) ->
                    if (k is String) {
                        putValueToWritableMap(nestedMap, k, v)
                    }
                }
                map.putMap(key, nestedMap)
            }
            is List<*> -> {
                val array = Arguments.createArray()
                value.forEach { item ->
                    pushValueToWritableArray(array, item)
                }
                map.putArray(key, array)
            }
            null -> map.putNull(key)
            else -> {
                // 对于其他类型，尝试转换为字符串
                map.putString(key, value.toString())
            }
        }
    }

    /**
     * 辅助方法：将 Any 类型的值放入 WritableArray
     */
    private fun pushValueToWritableArray(array: WritableArray, value: Any?) {
        // The array counterpart of putValueToWritableMap, with the same type rules: non-String map
        // keys are dropped and unmatched types become strings.
        when (value) {
            is String -> array.pushString(value)
            is Int -> array.pushInt(value)
            is Boolean -> array.pushBoolean(value)
            is Double -> array.pushDouble(value)
            is Map<*, *> -> {
                val nestedMap = Arguments.createMap()
                value.forEach { (k, v) ->
                    if (k is String) {
                        putValueToWritableMap(nestedMap, k, v)
                    }
                }
                array.pushMap(nestedMap)
            }
            is List<*> -> {
                val nestedArray = Arguments.createArray()
                value.forEach { item ->
                    pushValueToWritableArray(nestedArray, item)
                }
                array.pushArray(nestedArray)
            }
            null -> array.pushNull()
            else -> {
                array.pushString(value.toString())
            }
        }
    }

    /**
     * 分享到微信好友
     * @param shareParams 分享参数
     *   - title: String - 分享标题
     *   - description: String - 分享描述
     *   - thumbUrl: String (可选) - 缩略图URL
     *   - url: String - 跳转链接
     */
    @ReactMethod
    fun shareToWechatFriend(shareParams: ReadableMap?, promise: Promise) {
        Log.d("ShareSDK", "shareToWechatFriend: $shareParams")
        // All share methods reject a missing params map before any SDK call.
        if (shareParams == null) {
            promise.reject("INVALID_PARAMS", "分享参数不能为空")
            return
        }

        // The grant is submitted before title and url are checked, so it still goes out when the
        // params are later rejected.
        MobPrivacyGrant.submitBefore("shareToWechatFriend")
        val platform = ShareSDK.getPlatform(Wechat.NAME)
        if (platform == null) {
            promise.reject("PLATFORM_NOT_FOUND", "平台实例获取失败: Wechat")
            return
        }

        val sp = Platform.ShareParams()
        
        // 微信好友分享必须提供 title 和 url 参数
        val title = shareParams.getString("title")
        val url = shareParams.getString("url")
        
        // Only title and url are required. description and thumbUrl are passed through as-is, even
        // when null.
        if (title.isNullOrEmpty() || url.isNullOrEmpty()) {
            promise.reject("INVALID_PARAMS", "微信好友分享：title和url参数不能为空")
            return
        }
        
        sp.setTitle(title)
        sp.setUrl(url)
        
        sp.setText(shareParams.getString("description"))
        sp.setImageUrl(shareParams.getString("thumbUrl"))
        // Shared as a webpage link card built from title, url, text and image.
        sp.setShareType(Platform.SHARE_WEBPAGE)

        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(plat: Platform?, action: Int, hashMap: HashMap<String, Any>?) {
                Log.d("ShareSDK", "shareToWechatFriend onComplete")
                promise.resolve(true)
            }

            override fun onError(plat: Platform?, action: Int, throwable: Throwable?) {
                Log.e("ShareSDK", "shareToWechatFriend onError: ${throwable?.message}")
                // A missing client is detected only by the "ClientNotExist" substring in the error
                // message; any other error becomes SHARE_FAILED.
                if (throwable?.message?.contains("ClientNotExist") == true) {
                    promise.reject(
                        "CLIENT_NOT_INSTALLED",
                        buildClientNotInstalledMessage(R.string.share_app_name_wechat),
                        throwable
                    )
                } else {
                    promise.reject("SHARE_FAILED", "分享失败: ${throwable?.message}", throwable)
                }
            }

            override fun onCancel(plat: Platform?, action: Int) {
                Log.d("ShareSDK", "shareToWechatFriend onCancel")
                promise.reject("SHARE_CANCELLED", "用户取消分享")
            }
        })
        platform.share(sp)
    }

    /**
     * 分享到微信朋友圈
     * @param shareParams 分享参数
     *   - title: String - 分享标题
     *   - description: String - 分享描述
     *   - thumbUrl: String (可选) - 缩略图URL
     *   - url: String - 跳转链接
     */
    @ReactMethod
    fun shareToWechatMoments(shareParams: ReadableMap?, promise: Promise) {
        // Same flow as shareToWechatFriend, but on the WechatMoments platform.
        Log.d("ShareSDK", "shareToWechatMoments: $shareParams")
        if (shareParams == null) {
            promise.reject("INVALID_PARAMS", "分享参数不能为空")
            return
        }

        MobPrivacyGrant.submitBefore("shareToWechatMoments")
        val platform = ShareSDK.getPlatform(WechatMoments.NAME)
        if (platform == null) {
            promise.reject("PLATFORM_NOT_FOUND", "平台实例获取失败: WechatMoments")
            return
        }

        val sp = Platform.ShareParams()
        
        // 朋友圈分享必须提供 title 和 url 参数
        val title = shareParams.getString("title")
        val url = shareParams.getString("url")
        
        if (title.isNullOrEmpty() || url.isNullOrEmpty()) {
            promise.reject("INVALID_PARAMS", "微信朋友圈分享：title和url参数不能为空")
            return
        }
        
        sp.setTitle(title)
        sp.setUrl(url)
        
        sp.setText(shareParams.getString("description"))
        sp.setImageUrl(shareParams.getString("thumbUrl"))
        sp.setShareType(Platform.SHARE_WEBPAGE)

        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(plat: Platform?, action: Int, hashMap: HashMap<String, Any>?) {
                Log.d("ShareSDK", "shareToWechatMoments onComplete")
                promise.resolve(true)
            }

            override fun onError(plat: Platform?, action: Int, throwable: Throwable?) {
                Log.e("ShareSDK", "shareToWechatMoments onError: ${throwable?.message}")
                if (throwable?.message?.contains("ClientNotExist") == true) {
                    promise.reject(
                        "CLIENT_NOT_INSTALLED",
                        buildClientNotInstalledMessage(R.string.share_app_name_wechat),
                        throwable
                    )
                } else {
                    promise.reject("SHARE_FAILED", "分享失败: ${throwable?.message}", throwable)
                }
            }

            override fun onCancel(plat: Platform?, action: Int) {
                Log.d("ShareSDK", "shareToWechatMoments onCancel")
                promise.reject("SHARE_CANCELLED", "用户取消分享")
            }
        })
        platform.share(sp)
    }

    /**
     * 分享到QQ好友
     * @param shareParams 分享参数
     */
    @ReactMethod
    fun shareToQQ(shareParams: ReadableMap?, promise: Promise) {
        // All QQ sharing is handed to the delegate, which settles the promise itself.
        qqShareDelegate.shareToQQ(shareParams, promise)
    }

    /**
     * 分享到Facebook
     * @param shareParams 分享参数
     *   - title: String - 分享标题
     *   - description: String (可选) - 分享描述
     *   - url: String - 跳转链接
     */
    @ReactMethod
    fun shareToFacebook(shareParams: ReadableMap?, promise: Promise) {
        Log.d("ShareSDK", "shareToFacebook: $shareParams")
        if (shareParams == null) {
            promise.reject("INVALID_PARAMS", "分享参数不能为空")
            return
        }

        // 必须提供 title 和 url 参数
        val title = shareParams.getString("title")
        val url = shareParams.getString("url")
        
        if (title.isNullOrEmpty() || url.isNullOrEmpty()) {
            promise.reject("INVALID_PARAMS", "Facebook分享：title和url参数不能为空")
            return
        }

        // description is optional. The client path sends it as an extra, and the ShareSDK path
        // sends it as the quote.
        val quote = shareParams.getString("description")

        // Resolving true here only means a Facebook app was launched; no completion callback is
        // awaited.
        if (tryShareToFacebookClient(title, url, quote)) {
            promise.resolve(true)
            return
        }

        // The grant and ShareSDK are used only when no native client could be launched.
        MobPrivacyGrant.submitBefore("shareToFacebook")
        val platform = ShareSDK.getPlatform(Facebook.NAME)
        if (platform == null) {
            promise.reject("PLATFORM_NOT_FOUND", "平台实例获取失败: Facebook")
            return
        }

        // 禁用SSO
        platform.SSOSetting(false)

        val sp = Platform.ShareParams()
        sp.setTitle(title)
        sp.setUrl(url)
        
        if (!quote.isNullOrEmpty()) {
            Log.d("ShareSDK", "Facebook Quote: $quote")
            // A failing setQuote is only logged, and the share continues without a quote.
            try {
                sp.setQuote(quote)
            } catch (e: Exception) {
                Log.w("ShareSDK", "设置 quote 失败")
            }
        }
        
        sp.setShareType(Platform.SHARE_WEBPAGE)

        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(plat: Platform?, action: Int, hashMap: HashMap<String, Any>?) {
                Log.d("ShareSDK", "shareToFacebook onComplete")
                promise.resolve(true)
            }

            override fun onError(plat: Platform?, action: Int, throwable: Throwable?) {
                Log.e("ShareSDK", "shareToFacebook onError: ${throwable?.message}")
                if (throwable?.message?.contains("ClientNotExist") == true) {
                    promise.reject(
                        "CLIENT_NOT_INSTALLED",
                        buildClientNotInstalledMessage(R.string.share_app_name_facebook),
                        throwable
                    )
                } else {
                    promise.reject("SHARE_FAILED", "分享失败: ${throwable?.message}", throwable)
                }
            }

            override fun onCancel(plat: Platform?, action: Int) {
                Log.d("ShareSDK", "shareToFacebook onCancel")
                promise.reject("SHARE_CANCELLED", "用户取消分享")
            }
        })
        platform.share(sp)
    }

    /**
     * Tries each package in turn. Each attempt builds an ACTION_SEND text intent with the url as
     * EXTRA_TEXT and the title as subject and title. resolveActivity skips packages that are not
     * installed. The first successful launch returns true; false means no client could be used.
     */
    private fun tryShareToFacebookClient(
        title: String,
        url: String,
        quote: String?
    ): Boolean {
        val pm = reactApplicationContext.packageManager

        for (pkg in facebookClientPackages) {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                setPackage(pkg)
                putExtra(Intent.EXTRA_TEXT, url)
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TITLE, title)
                if (!quote.isNullOrBlank()) {
                    putExtra("com.facebook.platform.extra.DESCRIPTION", quote)
                }
                // NEW_TASK lets the intent start from the application context when no usable
                // activity exists.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            if (intent.resolveActivity(pm) == null) {
                Log.d("ShareSDK", "Facebook client intent not resolved package=$pkg")
                continue
            }

            // 启动失败时继续尝试下一个客户端
            try {
                val activity = currentActivity
                // A finishing activity is bypassed in favour of the application context.
                if (activity != null && !activity.isFinishing) {
                    activity.startActivity(intent)
                } else {
                    reactApplicationContext.startActivity(intent)
                }
                Log.d("ShareSDK", "shareToFacebook opened client package=$pkg")
                return true
            } catch (e: ActivityNotFoundException) {
                Log.w("ShareSDK", "Facebook client activity not found package=$pkg", e)
            } catch (e: Exception) {
                Log.w("ShareSDK", "Facebook client intent failed package=$pkg: ${e.message}", e)
            }
        }

        return false
    }

    /**
     * 分享到Messenger
     * @param shareParams 分享参数
     *   - url: String - 分享链接
     */
    @ReactMethod
    fun shareToMessenger(shareParams: ReadableMap?, promise: Promise) {
        // Does not use ShareSDK or the privacy grant; it opens Messenger directly through its URL
        // scheme.
        Log.d("ShareSDK", "shareToMessenger: $shareParams")
        if (shareParams == null) {
            promise.reject("INVALID_PARAMS", "分享参数不能为空")
            return
        }

        // Messenger 在 Android 上使用 Facebook Messenger URL Scheme
        // 使用 fb-messenger://share/?link=URL
        // 必须提供 URL 参数
        val url = shareParams.getString("url")
        
        if (url.isNullOrEmpty()) {
            promise.reject("INVALID_PARAMS", "Messenger分享：URL参数不能为空")
            return
        }

        try {
            // 使用 Facebook Messenger 的 URL Scheme 打开应用并分享
            // 格式：fb-messenger://share/?link=URL
            // URL 必须进行编码
            val encodedUrl = URLEncoder.encode(url, "UTF-8")
            val messengerIntent = Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://share/?link=$encodedUrl"))
            messengerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // This starts from the application context, which is why the NEW_TASK flag is set.
            reactApplicationContext.startActivity(messengerIntent)
            Log.d("ShareSDK", "Messenger URL Scheme 打开成功")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e("ShareSDK", "打开 Messenger 失败: ${e.message}, ${e::class.simpleName}")
            // Only ActivityNotFoundException counts as a missing client; any other exception is
            // reported as SHARE_FAILED.
            val clientErrorCode = if (e is ActivityNotFoundException) {
                "CLIENT_NOT_INSTALLED"
            } else {
                "SHARE_FAILED"
            }
            if (e is ActivityNotFoundException) {
                promise.reject(
                    clientErrorCode,
                    buildClientNotInstalledMessage(R.string.share_app_name_messenger),
                    e
                )
            } else {
                promise.reject(clientErrorCode, "打开 Messenger 失败: ${e.message}", e)
            }
        }
    }

    /**
     * 分享到Twitter
     * @param shareParams 分享参数
     *   - text: String - 分享文本
     */
    @ReactMethod
    fun shareToTwitter(shareParams: ReadableMap?, promise: Promise) {
        Log.d("ShareSDK", "shareToTwitter: $shareParams")
        if (shareParams == null) {
            promise.reject("INVALID_PARAMS", "分享参数不能为空")
            return
        }

        // Text-only share. Unlike the WeChat and Facebook methods, the text check runs after the
        // grant and the platform lookup.
        MobPrivacyGrant.submitBefore("shareToTwitter")
        val platform = ShareSDK.getPlatform(Twitter.NAME)
        if (platform == null) {
            promise.reject("PLATFORM_NOT_FOUND", "平台实例获取失败: Twitter")
            return
        }

        // 禁用SSO
        platform.SSOSetting(false)

        val sp = Platform.ShareParams()
        
        // Twitter 使用文本分享，必须提供 text 参数
        val text = shareParams.getString("text")
        
        if (text.isNullOrEmpty()) {
            promise.reject("INVALID_PARAMS", "Twitter分享：text参数不能为空")
            return
        }
        
        sp.setText(text)
        
        // SHARE_TEXT sends only the text; no title, url or image is set.
        sp.setShareType(Platform.SHARE_TEXT)

        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(plat: Platform?, action: Int, hashMap: HashMap<String, Any>?) {
                Log.d("ShareSDK", "shareToTwitter onComplete")
                promise.resolve(true)
            }

            override fun onError(plat: Platform?, action: Int, throwable: Throwable?) {
                Log.e("ShareSDK", "shareToTwitter onError: ${throwable?.message}")
                if (throwable?.message?.contains("ClientNotExist") == true) {
                    promise.reject(
                        "CLIENT_NOT_INSTALLED",
                        buildClientNotInstalledMessage(R.string.share_app_name_x),
                        throwable
                    )
                } else {
                    promise.reject("SHARE_FAILED", "分享失败: ${throwable?.message}", throwable)
                }
            }

            override fun onCancel(plat: Platform?, action: Int) {
                Log.d("ShareSDK", "shareToTwitter onCancel")
                promise.reject("SHARE_CANCELLED", "用户取消分享")
            }
        })
        platform.share(sp)
    }

    /**
     * 分享到Line
     * @param shareParams 分享参数
     *   - text: String - 分享文本
     */
    @ReactMethod
    fun shareToLine(shareParams: ReadableMap?, promise: Promise) {
        Log.d("ShareSDK", "shareToLine: $shareParams")
        if (shareParams == null) {
            promise.reject("INVALID_PARAMS", "分享参数不能为空")
            return
        }

        // Same text-only flow as shareToTwitter, on the Line platform.
        MobPrivacyGrant.submitBefore("shareToLine")
        val platform = ShareSDK.getPlatform(Line.NAME)
        if (platform == null) {
            promise.reject("PLATFORM_NOT_FOUND", "平台实例获取失败: Line")
            return
        }

        // 禁用SSO
        platform.SSOSetting(false)

        val sp = Platform.ShareParams()
        
        // Line 使用文本分享，必须提供 text 参数
        val text = shareParams.getString("text")
        
        if (text.isNullOrEmpty()) {
            promise.reject("INVALID_PARAMS", "Line分享：text参数不能为空")
            return
        }
        
        sp.setText(text)
        
        sp.setShareType(Platform.SHARE_TEXT)

        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(plat: Platform?, action: Int, hashMap: HashMap<String, Any>?) {
                Log.d("ShareSDK", "shareToLine onComplete")
                promise.resolve(true)
            }

            override fun onError(plat: Platform?, action: Int, throwable: Throwable?) {
                Log.e("ShareSDK", "shareToLine onError: ${throwable?.message}")
                if (throwable?.message?.contains("ClientNotExist") == true) {
                    promise.reject(
                        "CLIENT_NOT_INSTALLED",
                        buildClientNotInstalledMessage(R.string.share_app_name_line),
                        throwable
                    )
                } else {
                    promise.reject("SHARE_FAILED", "分享失败: ${throwable?.message}", throwable)
                }
            }

            override fun onCancel(plat: Platform?, action: Int) {
                Log.d("ShareSDK", "shareToLine onCancel")
                promise.reject("SHARE_CANCELLED", "用户取消分享")
            }
        })
        platform.share(sp)
    }

    /**
     * 分享到WhatsApp
     * @param shareParams 分享参数
     *   - text: String - 分享文本
     */
    @ReactMethod
    fun shareToWhatsApp(shareParams: ReadableMap?, promise: Promise) {
        Log.d("ShareSDK", "shareToWhatsApp: $shareParams")
        if (shareParams == null) {
            promise.reject("INVALID_PARAMS", "分享参数不能为空")
            return
        }

        // Same text-only flow as shareToTwitter, on the WhatsApp platform.
        MobPrivacyGrant.submitBefore("shareToWhatsApp")
        val platform = ShareSDK.getPlatform(WhatsApp.NAME)
        if (platform == null) {
            promise.reject("PLATFORM_NOT_FOUND", "平台实例获取失败: WhatsApp")
            return
        }

        // 禁用SSO
        platform.SSOSetting(false)

        val sp = Platform.ShareParams()
        
        // WhatsApp 使用文本分享，必须提供 text 参数
        val text = shareParams.getString("text")
        
        if (text.isNullOrEmpty()) {
            promise.reject("INVALID_PARAMS", "WhatsApp分享：text参数不能为空")
            return
        }
        
        sp.setText(text)
        
        sp.setShareType(Platform.SHARE_TEXT)

        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(plat: Platform?, action: Int, hashMap: HashMap<String, Any>?) {
                Log.d("ShareSDK", "shareToWhatsApp onComplete")
                promise.resolve(true)
            }

            override fun onError(plat: Platform?, action: Int, throwable: Throwable?) {
                Log.e("ShareSDK", "shareToWhatsApp onError: ${throwable?.message}")
                if (throwable?.message?.contains("ClientNotExist") == true) {
                    promise.reject(
                        "CLIENT_NOT_INSTALLED",
                        buildClientNotInstalledMessage(R.string.share_app_name_whatsapp),
                        throwable
                    )
                } else {
                    promise.reject("SHARE_FAILED", "分享失败: ${throwable?.message}", throwable)
                }
            }

            override fun onCancel(plat: Platform?, action: Int) {
                Log.d("ShareSDK", "shareToWhatsApp onCancel")
                promise.reject("SHARE_CANCELLED", "用户取消分享")
            }
        })
        platform.share(sp)
    }

}
