/*
 * Decides where each registered H5 project is loaded from (a downloaded sandbox folder, a bundled
 * assets folder or its online URL) and keeps those packages updated in the background. init stores
 * the shared settings and the registered packages, then schedules one upgrade check for the main
 * package once the main queue goes idle. load resolves a response per project, memoizes it and,
 * for sub-packages, schedules the same check. checkUpgrade fetches version info for all registered
 * projects in one request, downloads and unzips a newer version, records it in the local cache and
 * drops the memoized response so the next load sees it. For force upgrades it notifies the
 * listener, confirming through a dialog first when the old URL is registered as in use.
 */
package com.prilalin.framework.module.offline_package.model

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Looper

import com.prilalin.framework.module.offline_package.bean.LoadOfflinePackageType
import com.prilalin.framework.module.offline_package.bean.OfflinePackageInitConfigBean
import com.prilalin.framework.module.offline_package.bean.OfflinePackageInitParams
import com.prilalin.framework.module.offline_package.bean.OfflinePackageLoadParams
import com.prilalin.framework.module.offline_package.bean.OfflinePackageLoadResponse
import com.prilalin.framework.module.offline_package.bean.OfflinePackageType
import com.prilalin.framework.module.offline_package.bean.OfflinePackageUpdateListener
import com.prilalin.framework.module.offline_package.bean.OfflinePackageVersionBean
import com.prilalin.framework.module.offline_package.bean.OfflinePackageVersionInfoBean
import com.prilalin.framework.module.offline_package.bean.UpgradeType
import com.prilalin.framework.module.offline_package.respository.OfflinePackageRespository
import com.prilalin.framework.module.offline_package.utils.OfflinePackageUtils
import com.prilalin.framework.utils.FrameworkLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Used as a process-wide instance through getInstance; the companion fields are shared by every
 * caller.
 */
class OfflinePackageModel {

    companion object {

        /**
         * Supplies the Activity for the force-upgrade dialog; when this is null or returns null,
         * the confirm callback runs at once without a dialog.
         */
        var getActivity: (() -> Activity?)? = null
        //app端项目名
        var appProjectName: String = ""
        //app的label toc_master/family/master/enterprise/geek/wanhelp_geek
        var label: String? = ""


        private var instance: OfflinePackageModel? = null

        // 最大缓存版本数
        const val maxCacheCount = 3
        //是否关闭离线包功能
        var disable: Boolean = false

        /**
         * The instance is created on the first call, and that same instance is returned
         * afterwards.
         */
        fun getInstance(): OfflinePackageModel {
            if (instance == null) {
                instance = OfflinePackageModel()
            }
            return instance!!
        }
    }

    /**
     * Receives onForceUpgrade(h5ProjectName, oldUrl); while unset, force upgrades are only logged.
     */
    private var listener: OfflinePackageUpdateListener? = null
    /**
     * Kept so that a second force upgrade arriving while the dialog is showing runs its callback
     * directly instead of stacking another dialog.
     */
    private var forceUpgradeDialog: AlertDialog? = null

    //初始化的离线包配置
    private var initConfigList: List<OfflinePackageInitConfigBean> = mutableListOf()

    //当前load对应的加载response
    private val loadCacheMap: MutableMap<String, OfflinePackageLoadResponse> = ConcurrentHashMap()

    //接口返回的最新版本信息
    private var newVersionInfoMap: MutableMap<String, OfflinePackageVersionInfoBean> = mutableMapOf()

    //当前项目已经执行过检查更新(每个项目只会执行1次)
    private val checkUpgradeCache = mutableListOf<String>()

    //持有中的离线包访问url列表
    private val urlUsageList = mutableListOf<String?>()


    /**
     * Replaces any previously set listener.
     */
    fun setUpdateListener(listener: OfflinePackageUpdateListener) {
        this.listener = listener
    }

    /**
     * Must run before load, because load only resolves projects that are registered here and
     * returns null for any other name.
     */
    fun init(params: OfflinePackageInitParams) {
        FrameworkLog.d(
            "OfflinePackage",
            "初始化离线包 label=${params.label} env=${params.env} appProjectName=${params.appProjectName} disable=${params.disable} gitBranch=pre-release"
        )
        // A null disable flag counts as enabled.
        disable = params.disable ?: false
        // These go into the companion before the disable check, so even a disabled init updates
        // them.
        label = params.label
        appProjectName = params.appProjectName
        getActivity = params.getActivity
        // When disabled, the registered list keeps its previous value and nothing is scheduled;
        // load and checkUpgrade also return early while disable is true.
        if (disable) {
            FrameworkLog.d("OfflinePackage", "离线包能力关闭，跳过初始化后的检查更新")
            return
        }
        // The main package goes first, so on a duplicate h5ProjectName getInitConfig finds the
        // main entry.
        initConfigList = mutableListOf<OfflinePackageInitConfigBean>().apply {
            params.mainPackage?.let { add(it) }
            params.subPackages?.let { addAll(it) }
        }
        FrameworkLog.d(
            "OfflinePackage",
            "初始化完成，注册项目=${initConfigList.map { it.h5ProjectName }}"
        )
        // Only the main package is checked here; sub-packages are checked after their first
        // successful load.
        if (params.mainPackage != null) {
            //初始化后空闲时检查1次主包更新
            runWhenIdleOnMainThread {
                // Starts on Main and switches to IO for the check; showUpdateDialog moves back to
                // Main on its own when it needs the UI.
                GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        FrameworkLog.d(
                            "OfflinePackage",
                            "初始化后自动检查主包更新 h5ProjectName=${params.mainPackage!!.h5ProjectName}"
                        )
                        // mainPackage was checked non-null above and is read again inside the
                        // deferred lambda.
                        checkUpgrade(context = params.context, config = params.mainPackage!!)
                    }
                }
            }
        }
    }

    /**
     * Returns the memoized response when one exists, otherwise resolves, memoizes and returns it;
     * the result is null when disabled or when the project is not registered.
     */
    fun load(params: OfflinePackageLoadParams): OfflinePackageLoadResponse? {
        FrameworkLog.d("OfflinePackage", "开始加载离线包 h5ProjectName=${params.h5ProjectName}")
        if (disable) {
            FrameworkLog.d("OfflinePackage", "离线包能力关闭，load 直接返回")
            return null
        }
        // A cache hit returns without scheduling another check; checkUpgrade would skip a repeat
        // anyway through checkUpgradeCache.
        if (loadCacheMap.containsKey(params.h5ProjectName)) {
            val loadResponse = loadCacheMap[params.h5ProjectName]!!
            FrameworkLog.d(
                "OfflinePackage",
                "命中本地 load 缓存 h5ProjectName=${params.h5ProjectName} type=${loadResponse.type.code} url=${loadResponse.url}"
            )
            return loadResponse
        }
        //判断加载沙盒、assets 还是线上包
        val loadResponse = loadOfflinePackage(
            context = params.context,
            h5ProjectName = params.h5ProjectName
        )
        // Failures are not memoized, so every later load for this name tries again.
        if (loadResponse == null) {
            FrameworkLog.e("OfflinePackage", "加载离线包失败 h5ProjectName=${params.h5ProjectName}")
            return null
        }
        // The entry stays until checkUpgrade installs a newer version and removes it.
        loadCacheMap[params.h5ProjectName] = loadResponse
        FrameworkLog.d(
            "OfflinePackage",
            "加载成功并写入缓存 h5ProjectName=${params.h5ProjectName} type=${loadResponse.type.code} url=${loadResponse.url}"
        )
        // 加载子包的时候，异步检查更新
        val initPackageConfig = getInitConfig(h5ProjectName = params.h5ProjectName)
        // A null type or MAIN_PACKAGE schedules nothing here, since the main package is checked
        // from init.
        val isSubPackage = initPackageConfig?.type == OfflinePackageType.SUB_PACKAGE
        if (isSubPackage) {
            // Looper.myQueue uses the calling thread's queue, so load has to be called on a thread
            // that runs a Looper, such as the main thread.
            runWhenIdleOnMainThread {
                GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        FrameworkLog.d(
                            "OfflinePackage",
                            "加载子包后自动检查更新 h5ProjectName=${params.h5ProjectName}"
                        )
                        checkUpgrade(context = params.context, config = initPackageConfig!!)
                    }
                }
            }
        }
        return loadResponse
    }

    /**
     * Preference order: sandbox (needs cached version info and a cached switch of 1), then assets
     * (main package only), then the online URL. Example: a main package with sandbox versionCode 5
     * and assets versionCode 5 uses assets; with sandbox 6 and assets 5 it uses the sandbox folder
     * if that loads.
     */
    private fun loadOfflinePackage(
        context: Context,
        h5ProjectName: String,
    ): OfflinePackageLoadResponse? {
        // Unregistered names return null, and that is the only null result of this method.
        val initPackageConfig = getInitConfig(h5ProjectName = h5ProjectName)
        if (initPackageConfig == null) {
            FrameworkLog.e("OfflinePackage", "未注册的 h5ProjectName=$h5ProjectName")
            return null
        }
        FrameworkLog.d(
            "OfflinePackage",
            "开始判断加载哪个包 h5ProjectName=${initPackageConfig.h5ProjectName} type=${initPackageConfig.type?.code}"
        )
        //读取本地缓存的版本信息和sw开关
        val versionInfoFromCache =
            OfflinePackageUtils.getVersionInfoFromCache(context, h5ProjectName)
        // The switch is written by getPackageMap from the server response; only the value 1 allows
        // the sandbox.
        val swFromCache = OfflinePackageUtils.getSwFromCache(context, h5ProjectName)
        FrameworkLog.d(
            "OfflinePackage",
            "读取本地缓存 h5ProjectName=${initPackageConfig.h5ProjectName} sw=$swFromCache versionCode=${versionInfoFromCache?.versionCode ?: -1}"
        )
        //直接读取assets里面的包和版本信息
        val assetsPackage = OfflinePackageUtils.loadPackageFromAsset(context, h5ProjectName)
        val assetsPackageVersion =
            OfflinePackageUtils.loadPackageVersionFromAsset(context, h5ProjectName)
        //有沙盒缓存且开关打开时，判断是否使用沙盒离线包
        if (versionInfoFromCache != null && swFromCache == 1) {
            // For a sub-package this test is always false, so the sandbox folder is always tried
            // when the switch is on.
            if (initPackageConfig.type == OfflinePackageType.MAIN_PACKAGE && assetsPackageVersion != null
                && assetsPackageVersion.versionCode >= versionInfoFromCache.versionCode) {
                //主包的assets版本不低于沙盒版本时，使用assets
                FrameworkLog.d(
                    "OfflinePackage",
                    "主包优先使用 assets 版本 assetsVersion=${assetsPackageVersion.versionCode} cacheVersion=${versionInfoFromCache.versionCode}"
                )
            } else {
                val sandboxPackage =
                    OfflinePackageUtils.loadPackageFromFile(context, versionInfoFromCache)
                // When the sandbox has no readable version file, a version is built from the
                // cached versionCode with the current time as buildTime.
                val sandboxPackageVersion =
                    OfflinePackageUtils.loadPackageVersionFromFile(context, versionInfoFromCache)
                        ?: OfflinePackageVersionBean(
                            version = "1.0.0",
                            versionCode = versionInfoFromCache.versionCode,
                            buildTime = System.currentTimeMillis()
                        )
                // If the sandbox folder cannot be loaded, control falls through to the assets and
                // online cases.
                if (sandboxPackage != null) {
                    FrameworkLog.d(
                        "OfflinePackage",
                        "使用沙盒离线包 h5ProjectName=${initPackageConfig.h5ProjectName} versionCode=${sandboxPackageVersion.versionCode}"
                    )
                    // The URL is built from the string form of the loaded sandbox path.
                    return OfflinePackageLoadResponse(
                        url = "file:///$sandboxPackage/index.html",
                        type = LoadOfflinePackageType.SANDBOX_PACKAGE,
                        version = sandboxPackageVersion
                    )
                }
            }
        }
        // Sub-packages never use an assets copy here, even when one is bundled.
        if (initPackageConfig.type == OfflinePackageType.MAIN_PACKAGE && assetsPackage != null) {
            FrameworkLog.d(
                "OfflinePackage",
                "使用 assets 主包 h5ProjectName=${initPackageConfig.h5ProjectName}"
            )
            // The version may be null when the assets have no readable version file.
            return OfflinePackageLoadResponse(
                url = "file:///android_asset/$assetsPackage/index.html",
                type = LoadOfflinePackageType.ASSETS_PACKAGE,
                version = assetsPackageVersion
            )
        }
        //实在没有就通过 url 加载
        FrameworkLog.d(
            "OfflinePackage",
            "回退线上包 h5ProjectName=${initPackageConfig.h5ProjectName} url=${initPackageConfig.onlineUrl}"
        )
        // The online fallback carries no version, and its URL comes unchanged from the registered
        // config.
        return OfflinePackageLoadResponse(
            url = initPackageConfig.onlineUrl,
            type = LoadOfflinePackageType.HTTP_PACKAGE,
            version = null
        )
    }

    /**
     * 检查更新
     */
    internal suspend fun checkUpgrade(context: Context, config: OfflinePackageInitConfigBean) {
        // Returns at once when disabled, so no request, download or cache change happens.
        if (disable) {
            return
        }
        FrameworkLog.d("OfflinePackage", "开始检查更新 h5ProjectName=${config.h5ProjectName}")
        try {
            // Each project is checked at most once per process. The name is recorded before the
            // request, so a failed fetch or download still counts as checked until the process
            // restarts.
            if (checkUpgradeCache.contains(config.h5ProjectName)) {
                FrameworkLog.d(
                    "OfflinePackage",
                    "${config.h5ProjectName} 已执行过检查更新，跳过"
                )
                return
            }
            checkUpgradeCache.add(config.h5ProjectName)
            // One request covers every registered project, so it runs only while the map is empty;
            // an empty or failed response leaves it empty and the next project's check requests
            // again.
            if (newVersionInfoMap.isEmpty()) {
                getPackageMap(context)
            }
            val versionInfo = newVersionInfoMap[config.h5ProjectName]
            if (versionInfo == null) {
                FrameworkLog.d(
                    "OfflinePackage",
                    "未获取到版本信息 h5ProjectName=${config.h5ProjectName}"
                )
                return
            }
            FrameworkLog.d(
                "OfflinePackage",
                "版本信息 h5ProjectName=${versionInfo.h5ProjectName} sw=${versionInfo.sw} versionCode=${versionInfo.versionCode} upgradeType=${versionInfo.upgradeType.code}"
            )
            // A switch of 0 stops here; any other value goes on to the version comparison.
            if (versionInfo.sw == 0) {
                FrameworkLog.d(
                    "OfflinePackage",
                    "离线包开关关闭，跳过更新 h5ProjectName=${config.h5ProjectName}"
                )
                return
            }
            val remoteVer = versionInfo.versionCode
            val upgrade = OfflinePackageUtils.compareVersion(context, remoteVer, config)
            if (!upgrade) {
                FrameworkLog.d("OfflinePackage", "当前无需更新 h5ProjectName=${config.h5ProjectName}")
                return
            }
            val targetDirFile =
                OfflinePackageUtils.getTargetDirFromFile(context, versionInfo)
            // An existing target folder is reused: the download is skipped, but the version cache
            // is still written and the load cache is still cleared below.
            if (targetDirFile.exists()) {
                FrameworkLog.d(
                    "OfflinePackage",
                    "目标版本本地已存在，无需重复下载 target=${targetDirFile.absolutePath}"
                )
            } else {
                val tempZipFile = OfflinePackageUtils.getDownloadTempZipFile(context, versionInfo)
                FrameworkLog.d(
                    "OfflinePackage",
                    "开始下载新版本 h5ProjectName=${config.h5ProjectName} target=${targetDirFile.absolutePath}"
                )
                // Forces the download off the main thread whatever dispatcher the caller is using.
                val downloadSuccess = withContext(Dispatchers.IO) {
                    // 下载 + 校验
                    OfflinePackageUtils.downloadZipAndVerify(
                        downloadUrl = versionInfo.downloadUrl,
                        file = tempZipFile
                    )
                }
                // A failed download or unzip returns before the version cache is written, so load
                // keeps serving the previous version.
                if (!downloadSuccess) {
                    return
                }
                val downloadUnzip = OfflinePackageUtils.unzipSafely(
                    zipFile = tempZipFile,
                    targetDir = targetDirFile
                )
                if (!downloadUnzip) {
                    return
                }
                // The old version info is read before putVersionInfoToCache overwrites it, so the
                // cleanup still knows the folder currently in use.
                val oldVersionInfo =
                    OfflinePackageUtils.getVersionInfoFromCache(context, config.h5ProjectName)
                val oldDirFile = oldVersionInfo?.let {
                    OfflinePackageUtils.getTargetDirFromFile(context, it)
                }
                // Keeps at most maxCacheCount (3) version folders; oldDirFile is null on a
                // project's first download.
                OfflinePackageUtils.cleanOldVersionWithLimit(
                    currentFile = oldDirFile,
                    newFile = targetDirFile,
                    maxKeep = maxCacheCount
                )
            }
            //写入版本缓存，后续在加载的时候判断是否要加载沙盒离线包
            OfflinePackageUtils.putVersionInfoToCache(context, config.h5ProjectName, versionInfo)
            //删除load的缓存(下次加载的时候走新的版本)
            val oldUrl = loadCacheMap[versionInfo.h5ProjectName]?.url
            // oldUrl was read before this removal; after it, the next load resolves again and
            // picks up the newly cached version.
            loadCacheMap.remove(versionInfo.h5ProjectName)
            FrameworkLog.d(
                "OfflinePackage",
                "移除 load 缓存，等待下次 load 命中新版本 h5ProjectName=${versionInfo.h5ProjectName}"
            )
            // A force upgrade acts only when the project was loaded in this process (oldUrl
            // non-null); otherwise its first load already gets the new version.
            if (versionInfo.upgradeType == UpgradeType.FORCE_UPGRADE && oldUrl != null) {
                // Substring match: a registered URL such as the old index.html URL followed by a
                // route fragment counts as using oldUrl.
                val isUrlUsing = urlUsageList.any { it?.contains(oldUrl) == true }
                FrameworkLog.d(
                    "OfflinePackage",
                    "强制更新检查是否使用中 isInUse=$isUrlUsing oldUrl=$oldUrl"
                )
                // In use: the listener is told only after the user confirms. Not in use: it is
                // told right away.
                if (isUrlUsing) {
                    showUpdateDialog {
                        FrameworkLog.d(
                            "OfflinePackage",
                            "强制更新确认后通知上层 h5ProjectName=${versionInfo.h5ProjectName}"
                        )
                        listener?.onForceUpgrade(versionInfo.h5ProjectName, oldUrl)
                    }
                } else {
                    //旧 URL 未使用，直接通知上层处理强制更新
                    FrameworkLog.d(
                        "OfflinePackage",
                        "旧 url 未使用，直接通知上层强制更新 h5ProjectName=${versionInfo.h5ProjectName}"
                    )
                    listener?.onForceUpgrade(versionInfo.h5ProjectName, oldUrl)
                }
            }
            FrameworkLog.d("OfflinePackage", "更新完成 h5ProjectName=${config.h5ProjectName}")
        } catch (e: Exception) {
            FrameworkLog.e("OfflinePackage", "更新异常: $e")
        }
    }

    //获取所有的离线包版本信息
    private suspend fun getPackageMap(context: Context) {
        // With nothing registered no request is made and the version map stays empty.
        if (initConfigList.isEmpty()) {
            return
        }
        try {
            val respository = OfflinePackageRespository()
            //传给服务端的项目名，逗号分隔
            val h5ProjectNames = initConfigList.joinToString(",") { it.h5ProjectName }
            FrameworkLog.d(
                "OfflinePackage",
                "批量查询版本信息 h5ProjectNames=$h5ProjectNames gitBranchName=pre-release"
            )
            FrameworkLog.d(
                "OfflinePackage",
                "开始获取版本信息 label=${label} appProjectName=$appProjectName h5ProjectNames=$h5ProjectNames gitBranchName=pre-release"
            )
            // The label picks the endpoint; an unknown label gives a null response and leaves the
            // map unchanged.
            val response = when (label) {
                "toc_master" -> respository.GetAppOfflinePackageVersionByTocMaster(
                    appProjectName = appProjectName,
                    h5ProjectNames = h5ProjectNames,
                    gitBranchName = "pre-release"
                )

                "family" -> respository.GetAppOfflinePackageVersionByFamily(
                    appProjectName = appProjectName,
                    h5ProjectNames = h5ProjectNames,
                    gitBranchName = "pre-release"
                )

                "master" -> respository.GetAppOfflinePackageVersionByMaster(
                    appProjectName = appProjectName,
                    h5ProjectNames = h5ProjectNames,
                    gitBranchName = "pre-release"
                )

                "enterprise" -> respository.GetAppOfflinePackageVersionByEnterprise(
                    appProjectName = appProjectName,
                    h5ProjectNames = h5ProjectNames,
                    gitBranchName = "pre-release"
                )

                "geek" -> respository.GetAppOfflinePackageVersionByGeek(
                    appProjectName = appProjectName,
                    h5ProjectNames = h5ProjectNames,
                    gitBranchName = "pre-release"
                )

                "wanhelp_geek" -> respository.GetAppOfflinePackageVersionByWanhelpGeek(
                    appProjectName = appProjectName,
                    h5ProjectNames = h5ProjectNames,
                    gitBranchName = "pre-release"
                )

                else -> {
                    FrameworkLog.e("OfflinePackage", "离线包版本查询暂不支持 label=$label")
                    null
                }
            }
            //保存版本信息
            if (response != null) {
                // Only status "1" is treated as success; any other status logs the message and
                // keeps the old map.
                if (response.status == "1") {
                    val items = response.data
                    if (items != null) {
                        FrameworkLog.d("OfflinePackage", "版本信息接口返回项目数=${items.size}")
                        // Replaces the whole map. As a side effect it writes each returned
                        // project's switch to the cache that loadOfflinePackage reads; on
                        // duplicate names associateBy keeps the last item.
                        newVersionInfoMap = items.map {
                            //写入sw沙盒
                            OfflinePackageUtils.putSwToCache(
                                context = context,
                                h5ProjectName = it.h5ProjectName,
                                sw = it.sw
                            )
                            //把接口的数据转换成各端统一的数据
                            OfflinePackageVersionInfoBean(
                                h5ProjectName = it.h5ProjectName,
                                sw = it.sw,
                                downloadUrl = it.downloadUrl,
                                versionCode = it.versionCode,
                                upgradeType = UpgradeType.fromCode(it.upgradeType)
                            )
                        }.associateBy { it.h5ProjectName }.toMutableMap()
                    }
                } else {
                    FrameworkLog.e("OfflinePackage", "版本信息请求失败: ${response.msg}")
                }
            }
        } catch (e: Exception) {
            FrameworkLog.e("OfflinePackage", "版本信息请求失败: $e")
        } finally {
            FrameworkLog.d("OfflinePackage", "版本信息获取结束")
        }
    }

    //在当前线程消息队列空闲时执行，避免影响启动性能
    private fun runWhenIdleOnMainThread(action: () -> Unit) {
        // Returning false removes the idle handler after its first run, so the action runs once.
        Looper.myQueue().addIdleHandler {
            action()
            false
        }
    }

    /**
     * Linear search that returns the first match, which is the main package when names repeat.
     */
    private fun getInitConfig(h5ProjectName: String): OfflinePackageInitConfigBean? {
        return initConfigList.find { it.h5ProjectName == h5ProjectName }
    }

    /**
     * onNext runs on the calling thread when a dialog is already showing, and on Main otherwise,
     * including from the button.
     */
    private suspend fun showUpdateDialog(onNext: () -> Unit) {
        // A second force upgrade during an open dialog runs its callback immediately and does not
        // wait for the user.
        if (forceUpgradeDialog != null && forceUpgradeDialog!!.isShowing) {
            FrameworkLog.d("OfflinePackage", "强制更新弹框已存在，直接执行确认逻辑")
            onNext()
            return
        }
        withContext(Dispatchers.Main) {
            //没有 Activity 会弹不出 Dialog，自动执行确认逻辑
            val activity = getActivity?.invoke()
            if (activity != null) {
                FrameworkLog.d("OfflinePackage", "弹出强制更新确认框")
                // The dialog cannot be cancelled and has only a positive button, so it closes only
                // through confirmation.
                forceUpgradeDialog = AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("有新的配置可用，是否立即生效？")
                    .setPositiveButton("立即生效") { _, _ ->
                        onNext()
                    }
                    .setCancelable(false)
                    .show()
            } else {
                FrameworkLog.d("OfflinePackage", "未找到 Activity，直接执行确认逻辑")
                onNext()
            }
        }
    }

    /**
     * Duplicates are allowed, and unregisterUrlUsage removes one occurrence, so each register
     * should be paired with one unregister; checkUpgrade matches these entries against the old
     * URL.
     */
    fun registerUrlUsage(url: String?) {
        urlUsageList.add(url)
    }

    fun unregisterUrlUsage(url: String?) {
        urlUsageList.remove(url)
    }
}
