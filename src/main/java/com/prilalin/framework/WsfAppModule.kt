/*
 * Exposes app-update checks, offline H5 package setup, loading and URL reference tracking, plus
 * system contact picking, to React Native JavaScript under the module name "WsfAppModule". Each
 * bridge method hands its work to the shared AppUpdateCapability, the OfflinePackageModel
 * singleton or a ContactSelectModule, then settles its Promise. initOfflinePackage is the only
 * method here that writes BaseGlobalData (env, label, channel, version). It also installs a
 * force-upgrade listener, which pushes "OfflinePackageEvent" events back to JavaScript through
 * sendEventToReact.
 */
package com.prilalin.framework

import android.content.pm.PackageManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.prilalin.framework.base.BaseGlobalData
import com.prilalin.framework.bridge.app_update.AppUpdateCapability
import com.prilalin.framework.bridge.app_update.AppUpdateCapabilityProvider
import com.prilalin.framework.enum_.EnvEnum
import com.prilalin.framework.module.offline_package.bean.OfflinePackageInitConfigBean
import com.prilalin.framework.module.offline_package.bean.OfflinePackageInitParams
import com.prilalin.framework.module.offline_package.bean.OfflinePackageLoadParams
import com.prilalin.framework.module.offline_package.bean.OfflinePackageType
import com.prilalin.framework.module.offline_package.bean.OfflinePackageUpdateListener
import com.prilalin.framework.module.offline_package.model.OfflinePackageModel
import com.prilalin.webviewrn.module.phone_contact.ContactSelectModule
import com.prilalin.framework.utils.BaseUtil
import com.prilalin.framework.utils.FrameworkLog

/**
 * App 相关
 */

class WsfAppModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Created once per module instance and shared by checkAppUpdate and getAppVersionInfo.
     */
    private val appUpdateCapability: AppUpdateCapability = AppUpdateCapabilityProvider.create()
    override fun getName(): String {

        return "WsfAppModule"
    }

    /**
     * 检测App版本更新
     * @param channel String
     * @param env String
     * @param promise Promise
     */
    @ReactMethod
    @Synchronized
    fun checkAppUpdate(
        label: String,
        channel: String,
        env: String,
        strategy: Int,
        promise: Promise
    ) {
        // The lock only covers handing the request to the capability, not the later callbacks.
        // Success resolves with the raw result. Failure rejects with the given code and message
        // and no Throwable. currentActivity is read at call time and may be null.
        appUpdateCapability.checkAppUpdate(
            reactContext.currentActivity,
            reactApplicationContext,
            label,
            channel,
            env,
            strategy,
            { result -> promise.resolve(result) },
            { code, message -> promise.reject(code, message, null as Throwable?) }
        )
    }


    /**
     * 获取app最新的版本信息
     * @param channel String
     * @param env String
     * @param promise Promise
     */
    @ReactMethod
    fun getAppVersionInfo(label: String, channel: String, env: String, promise: Promise) {
        // A null result resolves to JavaScript null. Any other map is copied into a native map so
        // the bridge can carry it.
        appUpdateCapability.getAppVersionInfo(
            reactContext.currentActivity,
            reactApplicationContext,
            label,
            channel,
            env,
            { resultMap ->
                if (resultMap == null) {
                    promise.resolve(null)
                } else {
                    promise.resolve(Arguments.makeNativeMap(resultMap))
                }
            },
            { code, message -> promise.reject(code, message, null as Throwable?) }
        )
    }

    /**
     * 初始化离线包
     */
    @ReactMethod
    @Throws(PackageManager.NameNotFoundException::class)
    fun initOfflinePackage(map: ReadableMap, promise: Promise) {
        FrameworkLog.d("OfflinePackage") { "RN bridge 调用 initOfflinePackage params=$map" }
        val offlinePackageConfigList: MutableList<OfflinePackageInitConfigBean> = ArrayList()
        val label = map.getString("label")
        val channel = map.getString("channel")
        val env = map.getString("env")
        val appProjectName = map.getString("appProjectName")
        val mainPackage = map.getMap("mainPackage")
        val subPackages = map.getArray("subPackages")
        val disable = map.getBoolean("disable")
        // appProjectName is validated before any global state is touched. A missing label is
        // checked only after BaseGlobalData.env has already been written, so a label rejection
        // still leaves the new env in place.
        if (appProjectName.isNullOrEmpty()) {
            promise.reject("appProjectName", "appProjectName is null", null as Throwable?)
            return
        }
        // Only the exact string "test" selects Test. Null or any other value, such as "prod",
        // falls to Release.
        if (env == "test") {
            BaseGlobalData.env = EnvEnum.Test
        } else {
            BaseGlobalData.env = EnvEnum.Release
        }
        if (label.isNullOrEmpty()) {
            promise.reject("label", "label is null", null as Throwable?)
            return
        } else {
            BaseGlobalData.label = label
        }
        // A null or empty channel keeps whatever BaseGlobalData.channel already held.
        if (!channel.isNullOrEmpty()) {
            BaseGlobalData.channel = channel
        }
        // Taken from the installed app's version name, passed through replaceVersion.
        BaseGlobalData.version = BaseUtil.replaceVersion(BaseUtil.getAppVersionName(reactApplicationContext))

        var mainPackageInitConfigBean: OfflinePackageInitConfigBean? = null
        // The main package is optional and stays null in the init params when absent. When
        // present, it must carry h5ProjectName and onlineUrl strings, or the non-null assertions
        // throw.
        mainPackage?.let {
            val h5ProjectName: String = mainPackage.getString("h5ProjectName")!!
            val onlineUrl: String = mainPackage.getString("onlineUrl")!!
            val type: OfflinePackageType = OfflinePackageType.MAIN_PACKAGE
            mainPackageInitConfigBean = OfflinePackageInitConfigBean(h5ProjectName, onlineUrl, type)
        }
        // Keeps array order and skips null entries. For example, [a, null, b] yields two
        // SUB_PACKAGE beans, a then b. Each non-null entry needs both keys, like the main package.
        subPackages?.let {
            val subPackagesCount = subPackages.size()
            for (i in 0 until subPackagesCount) {
                val subPackage = subPackages.getMap(i)
                if (subPackage != null) {
                    val h5ProjectName: String = subPackage.getString("h5ProjectName")!!
                    val onlineUrl: String = subPackage.getString("onlineUrl")!!
                    val type: OfflinePackageType = OfflinePackageType.SUB_PACKAGE
                    offlinePackageConfigList.add(
                        OfflinePackageInitConfigBean(h5ProjectName, onlineUrl, type)
                    )
                }
            }
        }
        // Set again on every init call. The event payload is type "onForceUpgrade" plus the
        // project name and old URL, so JavaScript can tell which package must reload.
        OfflinePackageModel.getInstance().setUpdateListener(object : OfflinePackageUpdateListener {
            override fun onForceUpgrade(h5ProjectName: String, oldUrl: String) {
                FrameworkLog.d("OfflinePackage") { "收到强制更新回调 h5ProjectName=$h5ProjectName oldUrl=$oldUrl" }
                val eventMap = Arguments.createMap()
                eventMap.putString("type", "onForceUpgrade")
                eventMap.putString("h5ProjectName", h5ProjectName)
                eventMap.putString("oldUrl", oldUrl)
                sendEventToReact("OfflinePackageEvent", eventMap)
            }
        })
        // The trailing lambda reads currentActivity each time the model invokes it, so it yields
        // the Activity current at that moment, not the one at init.
        OfflinePackageModel.getInstance().init(
            OfflinePackageInitParams(
                reactApplicationContext,
                label,
                env,
                appProjectName,
                mainPackageInitConfigBean,
                offlinePackageConfigList,
                disable
            ) { this.currentActivity })
        // Resolves as soon as init returns, with no result value.
        promise.resolve(null)
    }

    /**
     * 加载离线包
     * 返回H5的离线包资源路径
     */
    @ReactMethod
    fun loadOfflinePackage(map: ReadableMap, promise: Promise) {
        FrameworkLog.d("OfflinePackage") { "RN bridge 调用 loadOfflinePackage params=$map" }
        // Only a missing value is rejected. An empty string is passed on to load unchanged.
        val h5ProjectName: String? = map.getString("h5ProjectName")
        if (h5ProjectName == null) {
            promise.reject("h5ProjectName", "h5ProjectName is null", null as Throwable?)
            return
        }
        // The response may be null. In that case url, type and version all come out null, and the
        // promise still resolves with that map.
        val response =
            OfflinePackageModel.getInstance()
                .load(OfflinePackageLoadParams(reactApplicationContext, h5ProjectName))
        val type = response?.type?.code
        val versionInfo = response?.version
        // Version details become a nested map, or null when the response has none.
        val version = versionInfo?.let {
            mapOf(
                "version" to it.version,
                "versionCode" to it.versionCode,
                "buildTime" to it.buildTime
            )
        }
        // Always holds exactly the keys url, type and version, even when their values are null.
        val result: MutableMap<String, Any?> =
            mapOf(
                "url" to response?.url,
                "type" to type,
                "version" to version
            ).toMutableMap()
        promise.resolve(Arguments.makeNativeMap(result))
    }

    /**
     * 注册离线包URL引用
     */
    @ReactMethod
    fun registerUrlUsage(map: ReadableMap, promise: Promise) {
        FrameworkLog.d("OfflinePackage") { "RN bridge 调用 registerUrlUsage params=$map" }
        val url = map.getString("url")
        // The url is forwarded as read, including null when the key is absent. This is the
        // counterpart of unregisterUrlUsage.
        OfflinePackageModel.getInstance().registerUrlUsage(url)
        promise.resolve(null)
    }

    /**
     * 注销离线包URL引用
     */
    @ReactMethod
    fun unregisterUrlUsage(map: ReadableMap, promise: Promise) {
        FrameworkLog.d("OfflinePackage") { "RN bridge 调用 unregisterUrlUsage params=$map" }
        val url = map.getString("url")
        // Pairs with registerUrlUsage for the same url string.
        OfflinePackageModel.getInstance().unregisterUrlUsage(url)
        promise.resolve(null)
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript listeners subscribe by eventName. params
     * may be null.
     */
    fun sendEventToReact(eventName: String, params: WritableMap?) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    /**
     * 调用手机系统联系人选择页面
     */
    @ReactMethod
    fun selectContact(promise: Promise) {
        // A fresh ContactSelectModule is built for each call, separate from the instance
        // registered by WsfAppPackage. It receives the promise and settles it.
        ContactSelectModule(reactApplicationContext).selectContact(promise)
    }

    /**
     * The application context, not an Activity; currentActivity must be read from it on every use.
     */
    val reactContext: ReactApplicationContext = reactContext

}
