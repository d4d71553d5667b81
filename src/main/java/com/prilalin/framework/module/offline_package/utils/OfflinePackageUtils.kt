/*
 * Manages H5 offline packages on disk: it finds a usable package in the app's data directory or in
 * assets, reads its version.json, downloads a zip with progress reports and an optional hash
 * check, unpacks it, and prunes old version directories. Downloaded packages live under
 * wsf-offline-package/<h5ProjectName>/v<versionCode> beside the app's files directory, and the
 * temp.zip file and temp working directory sit in the same project directory. compareVersion
 * decides whether a new version is wanted. downloadZipAndVerify can fill the file from
 * getDownloadTempZipFile, and unzipSafely can move its content into the directory from
 * getTargetDirFromFile, deleting the zip on success. One SharedPreferences file holds per-project
 * version info and a switch value.
 */
package com.prilalin.framework.module.offline_package.utils

import android.content.Context
import com.prilalin.framework.module.offline_package.bean.OfflinePackageInitConfigBean
import com.prilalin.framework.module.offline_package.bean.OfflinePackageType
import com.prilalin.framework.module.offline_package.bean.OfflinePackageVersionBean
import com.prilalin.framework.module.offline_package.bean.OfflinePackageVersionInfoBean
import com.prilalin.framework.utils.BaseUtil
import com.prilalin.framework.utils.FrameworkLog
import com.prilalin.framework.utils.GsonUtil
import com.prilalin.framework.utils.SPUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * @title 离线包工具类
 */
object OfflinePackageUtils {

    /**
     * Names both the SharedPreferences file used by the cache methods below and the tag of every
     * log line here.
     */
    const val SP_FILE_NAME = "OfflinePackage"
    /**
     * Host suffix that isQiniuCloudUrl uses to decide whether a downloaded zip gets its hash
     * checked.
     */
    private const val QINIU_CLOUD_ROOT_DOMAIN = "offline-cdn.example"

    /**
     * 从沙盒获取沙盒文件目录路径
     */
    fun loadPackageFromFile(context: Context, offlinePackageConfig: OfflinePackageVersionInfoBean): String? {
        // A directory counts as a package only if it holds a regular file named index.html; a
        // missing directory, a plain file or a directory without index.html all give null.
        val targetDir = getTargetDirFromFile(context, offlinePackageConfig)
        if (targetDir.exists() && targetDir.isDirectory) {
            val indexFile = File(targetDir, "index.html")
            if (indexFile.exists() && indexFile.isFile) {
                FrameworkLog.d(SP_FILE_NAME) { "命中沙盒离线包目录: ${targetDir.absolutePath}" }
                return targetDir.absolutePath
            }
        }
        return null
    }

    /**
     * 获取沙盒离线包目录
     */
    fun getTargetDirFromFile(context: Context, offlinePackageConfig: OfflinePackageVersionInfoBean): File {
        // Example: project shop with versionCode 12 resolves to <app data
        // dir>/wsf-offline-package/shop/v12, a name that cleanOldVersionWithLimit recognises as a
        // version directory.
        return File(context.filesDir.parentFile, "wsf-offline-package/${offlinePackageConfig.h5ProjectName}/v${offlinePackageConfig.versionCode}")
    }

    /**
     * 从assets获取内置离线包文件目录路径
     */
    fun loadPackageFromAsset(context: Context, name: String): String? {
        // Returns the given asset path itself, not a file system path, when that path lists an
        // index.html; the log line runs only on a hit.
        return name.takeIf { isAssetDirWithIndexExists(context, it) }.also {
            if (it != null) {
                FrameworkLog.d(SP_FILE_NAME) { "命中 assets 离线包目录: $it" }
            }
        }
    }

    /**
     * 检查 assets 中的离线包目录是否存在且包含 index.html
     */
    private fun isAssetDirWithIndexExists(context: Context, dirPath: String): Boolean {
        return try {
            // AssetManager.list returns an empty array for a path that does not exist, so a
            // missing directory and a directory without index.html both give false; an IOException
            // is treated the same way.
            context.assets.list(dirPath)?.contains("index.html") == true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * 从assets加载内置离线包版本记录
     */
    fun loadPackageVersionFromAsset(context: Context, name: String): OfflinePackageVersionBean? {
        return try {
            context.assets.let {
                it.list(name)?.let { files ->
                    if (files.contains("version.json")) {
                        // Reads the whole asset into one buffer and decodes it with the platform
                        // charset before parsing; a directory without version.json gives null, and
                        // any exception is printed and turned into null.
                        val inputStream = it.open("$name/version.json")
                        val size = inputStream.available()
                        val buffer = ByteArray(size)
                        inputStream.read(buffer)
                        inputStream.close()
                        GsonUtil.toObject(String(buffer), OfflinePackageVersionBean::class.java)
                    } else {
                        null
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 从沙盒目录加载版本信息
     */
    fun loadPackageVersionFromFile(context: Context, offlinePackageConfig: OfflinePackageVersionInfoBean): OfflinePackageVersionBean? {
        return try {
            // Looks for version.json inside the same v<versionCode> directory that
            // loadPackageFromFile serves.
            val targetDir = getTargetDirFromFile(context, offlinePackageConfig)
            val versionFile = File(targetDir, "version.json")
            if (versionFile.exists()) {
                val versionJson = versionFile.readText(Charsets.UTF_8)
                GsonUtil.toObject(versionJson, OfflinePackageVersionBean::class.java)
                // The file may hold either the object itself or a JSON string that wraps it, such
                // as "{\"versionCode\":3}"; in the wrapped case the string is decoded first and
                // its content is parsed again.
                if (versionJson.startsWith("{") && versionJson.endsWith("}")) {
                    GsonUtil.toObject(versionJson, OfflinePackageVersionBean::class.java)
                } else {
                    val innerJson = GsonUtil.toObject(versionJson, String::class.java)
                    GsonUtil.toObject(innerJson, OfflinePackageVersionBean::class.java)
                }
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 下载文件,带进度显示功能
     * @param url 文件下载地址
     * @param destination 下载文件到本地的目录
     * @param progressListener 更新进度的回调
     * @param onFailure 失败的回调
     */
    private fun downloadFile(url: String, destination: File, progressListener: (Long, Long) -> Unit, onFailure: (String, String) -> Unit) {
        try {
            // Starts from an empty file: any old file or directory at the path is removed and
            // missing parent directories are created before the stream is opened.
            val file = File(destination.path).apply {
                if (exists()) deleteRecursively() // 删除文件
                if (parentFile?.exists() == false) parentFile?.mkdirs() //如果父文件件不存在 则创建目录
                if (!exists()) createNewFile() //如果文件目录 不存在 则创建文件
            }
            val fos = FileOutputStream(file)
            val request = Request.Builder().url(url).build()
            // A new OkHttpClient is built for each call. enqueue returns at once, and both
            // callbacks run later on an OkHttp worker thread, so the listeners passed in are
            // called off the caller's thread.
            val call = OkHttpClient().newCall(request)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // The output stream is opened before the request is sent, so it is closed here
                    // as well as in the finally block of onResponse.
                    fos.close()
                    onFailure.invoke("download", e.message ?: e.toString())
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        // Each failure path passes a type string, download, empty or write, which
                        // downloadZipAndVerify maps to a log message.
                        if (!response.isSuccessful) {
                            onFailure.invoke("download", "Unexpected code $response")
                            return
                        }
                        val body = response.body
                        if (body == null) {
                            onFailure.invoke("empty", "返回数据为空")
                            return
                        }

                        // The total size falls back to Content-Length, which is -1 when unknown.
                        // An ohc-file-size header takes precedence, then Content-Range, whose part
                        // after the slash is used: bytes 0-1023/5000 gives 5000.
                        var fileSize = body.contentLength()
                        when {
                            (response.headers.get("ohc-file-size") != null) -> fileSize = response.headers.get("ohc-file-size")!!.toLong()
                            (response.headers.get("content-range") != null) -> fileSize = response.headers.get("content-range")!!.split("/")[1].toLong()
                        }
                        var sum = 0L

                        // IO写入
                        fos.use { output ->
                            val buffer = ByteArray(1024) // 1Kb
                            // Copies in chunks of at most 1024 bytes and reports the running total
                            // after each chunk. A 5000-byte body gives at least five progress
                            // calls, and the last one has sum equal to fileSize.
                            var byteCount = body.source().read(buffer)
                            while (byteCount != -1) {
                                output.write(buffer, 0, byteCount)
                                sum += byteCount
                                progressListener.invoke(sum, fileSize)
                                byteCount = body.source().read(buffer)
                            }
                        }
                        // With no size header the length is unknown (-1): the download ends with the stream.
                        if (fileSize < 0) progressListener.invoke(sum, sum)
                    } catch (e: Exception) {
                        onFailure.invoke("write", e.message ?: e.toString())
                    } finally {
                        // Runs on every path, including the early returns above, so the stream and
                        // the response are always released.
                        fos.close()
                        response.close()
                    }
                }
            })
        } catch (e: Exception) {
            FrameworkLog.e(SP_FILE_NAME) { "下载离线包失败: ${e.message}" }
            // Errors raised before enqueue, such as an invalid URL in Request.Builder or a file
            // that cannot be created, reach onFailure synchronously on the caller's thread.
            onFailure.invoke("download", e.message ?: e.toString())
        }
    }

    /**
     * Each project has a single temp.zip, so a second download for the same project replaces the
     * first.
     */
    fun getDownloadTempZipFile(context: Context, offlinePackageConfig: OfflinePackageVersionInfoBean): File {
        return File(context.filesDir.parentFile, "wsf-offline-package/${offlinePackageConfig.h5ProjectName}/temp.zip")
    }

    /**
     * 对比文件哈希值
     * @param filePath 文件所在的本地路径
     * @param downloadUrl 下载路径
     */
    private fun checkFileHash(filePath: String, downloadUrl: String): Boolean {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                return false
            }
            // The local value from BaseUtil.getFileHash is compared as a string with the hash
            // taken from the server's reply.
            val fileHash = BaseUtil.getFileHash(filePath)
            // Requests the same URL with ?qhash/md5 appended. execute blocks, so this must not run
            // on the main thread; downloadZipAndVerify calls it from the OkHttp callback thread.
            val hashUrl = "$downloadUrl?qhash/md5"
            val request = Request.Builder().url(hashUrl).build()
            val response = OkHttpClient().newCall(request).execute()
            val body = response.body?.string()
            // The hash is cut out of the raw body text: {"hash":"abc","fsize":10} yields abc. Any
            // exception, including a network error, gives false.
            val qiniuCloudHash = body?.substringAfter("\"hash\":\"")?.substringBefore("\"")
            return fileHash == qiniuCloudHash
        } catch (e: Exception) {
            FrameworkLog.e(SP_FILE_NAME) { "获取文件 hash 失败: $e" }
            return false
        }
    }

    private fun isQiniuCloudUrl(downloadUrl: String): Boolean {
        // A URL that cannot be parsed counts as no match. A host matches when it equals the root
        // domain or ends with a dot followed by it, so cdn.offline-cdn.example matches but
        // xoffline-cdn.example does not.
        val host = downloadUrl.toHttpUrlOrNull()?.host ?: return false
        return host == QINIU_CLOUD_ROOT_DOMAIN || host.endsWith(".$QINIU_CLOUD_ROOT_DOMAIN")
    }

    /**
     * 下载离线包zip文件并校验
     * @param downloadUrl 离线包zip文件下载地址
     */
    suspend fun downloadZipAndVerify(downloadUrl: String, file: File): Boolean {
        // Parsing the URL first lets a malformed URL return false without touching the file or the
        // network.
        val httpUrl = downloadUrl.toHttpUrlOrNull()
        if (httpUrl == null) {
            FrameworkLog.e(SP_FILE_NAME) { "下载地址非法: $downloadUrl" }
            return false
        }
        FrameworkLog.d(SP_FILE_NAME) { "开始下载离线包 zip: $downloadUrl" }

        var lastPrintedPercentage = -1
        // The coroutine suspends until the progress callback sees the last byte or a failure
        // arrives; both arrive on OkHttp's thread.
        return suspendCancellableCoroutine { continuation ->
            downloadFile(
                url = downloadUrl,
                destination = file,
                progressListener = { currentBytes, totalBytes ->
                    val percentage = (currentBytes * 100 / totalBytes).toInt()
                    if (percentage % 20 == 0 && percentage != lastPrintedPercentage) {
                        lastPrintedPercentage = percentage
                    }
                    if (currentBytes == totalBytes) {
                        // Completion is detected when the running byte count equals the expected
                        // total. Verification, including the blocking hash request, runs here
                        // before the coroutine resumes.
                        val isVerified = if (isQiniuCloudUrl(downloadUrl)) {
                            FrameworkLog.d(SP_FILE_NAME) { "离线包 zip 下载完成，开始校验: ${file.absolutePath}" }
                            checkFileHash(file.absolutePath, downloadUrl)
                        } else {
                            FrameworkLog.d(SP_FILE_NAME) { "非七牛云下载链接，跳过 MD5 校验: $downloadUrl" }
                            true
                        }
                        if (isVerified) {
                            continuation.resume(true)
                        } else {
                            FrameworkLog.e(SP_FILE_NAME) { "文件校验失败" }
                            continuation.resume(false)
                        }
                    }
                },
                onFailure = { type, message ->
                    if (continuation.isActive) {
                        when (type) {
                            "empty" -> FrameworkLog.e(SP_FILE_NAME) { "下载离线包失败: 返回数据为空" }
                            "write" -> FrameworkLog.e(SP_FILE_NAME) { "写入离线包 zip 失败: $message" }
                            else -> FrameworkLog.e(SP_FILE_NAME) { "下载离线包失败: $message" }
                        }
                        continuation.resume(false)
                    }
                },
            )
        }
    }

    /**
     * 安全解压文件
     */
    fun unzipSafely(zipFile: File, targetDir: File): Boolean {
        FrameworkLog.d(SP_FILE_NAME) { "开始解压离线包 zip=${zipFile.absolutePath} target=${targetDir.absolutePath}" }
        // Unpacks into a sibling directory named temp, such as .../shop/temp for the target
        // .../shop/v12, and moves the result into place only after extraction has finished; any
        // earlier temp content is wiped first.
        val tempDir = File(targetDir.parentFile, "temp")
        // 1. 准备临时目录
        if (tempDir.exists()) tempDir.deleteRecursively()
        tempDir.mkdirs()
        return try {
            // 2. 解压 ZIP 到临时目录
            val tempDirPath = tempDir.canonicalPath
            ZipInputStream(zipFile.inputStream()).use { zipIn ->
                var entry = zipIn.nextEntry
                while (entry != null) {
                    val entryFile = File(tempDir, entry.name)
                    // 拒绝解压到临时目录之外的条目
                    val entryPath = entryFile.canonicalPath
                    // Compares canonical paths, so an entry such as ../../x that resolves outside
                    // temp aborts the whole extraction. The separator suffix stops a sibling such
                    // as tempx from passing the prefix test.
                    if (entryPath != tempDirPath && !entryPath.startsWith(tempDirPath + File.separator)) {
                        throw Exception("非法的 zip 条目: ${entry.name}")
                    }

                    if (entry.isDirectory) {
                        entryFile.mkdirs()
                    } else {
                        entryFile.parentFile?.mkdirs()
                        // A zip need not contain entries for parent directories, so the parents
                        // are created before each file is written.
                        FileOutputStream(entryFile).use { fos ->
                            zipIn.copyTo(fos)
                        }
                    }
                    zipIn.closeEntry()
                    entry = zipIn.nextEntry
                }
            }

            // 3. 校验临时目录是否存在
            if (!tempDir.exists()) throw Exception("解压失败，临时目录不存在")

            // 4. 查找包含 index.html 的目录
            val indexDir = findDirectoryContainingIndexHtml(tempDir) ?: throw Exception("未找到 index.html")

            // 5. 将包含 index.html 的目录移动到目标目录
            renameDirectory(indexDir, targetDir)

            // 6. 清理资源（success）
            tempDir.deleteRecursively()
            zipFile.deleteRecursively()
            // Checked after cleanup, so a failure here returns false with the zip already deleted.
            File(targetDir, "index.html").takeIf { !it.exists() }?.let { throw Exception("index.html 不存在，$it") }
            FrameworkLog.d(SP_FILE_NAME) { "解压离线包完成: ${targetDir.absolutePath}" }
            true
        } catch (e: Exception) {
            // 6. 清理资源（failed）
            tempDir.deleteRecursively()
            FrameworkLog.e(SP_FILE_NAME) { "解压离线包失败: $e" }
            false
        }
    }

    /**
     * 查找包含 index.html 的目录
     */
    private fun findDirectoryContainingIndexHtml(root: File): File? {
        if (!root.isDirectory) return null

        // Searches depth-first in the order listFiles returns, which the platform does not define.
        // A subdirectory listed before the root's own index.html is searched first, so a nested
        // index.html can win. The file name match ignores case.
        root.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                val indexDir = findDirectoryContainingIndexHtml(file)
                if (indexDir != null) return indexDir
            } else if (file.isFile && file.name.equals("index.html", true)) {
                return root
            }
        }
        return null
    }

    /**
     * 重命名目录
     */
    private fun renameDirectory(sourceDir: File, targetDir: File) {
        // When renameTo refuses the move, the fallback copies with overwrite, so files already in
        // targetDir that the package lacks stay there.
        if (!sourceDir.renameTo(targetDir)) {
            // 如果直接移动失败，则通过复制再删除的方式实现
            sourceDir.copyRecursively(targetDir, overwrite = true)
            sourceDir.deleteRecursively()
        }
    }

    /**
     * Suspends only when it reads the assets version, which it does on Dispatchers.IO; every other
     * branch returns at once.
     */
    suspend fun compareVersion(
        context: Context,
        newVersionCode: Int,
        config: OfflinePackageInitConfigBean,
    ): Boolean {
        // 优先检查SharedPreferences中的版本信息
        val cachedVersionInfo = getVersionInfoFromCache(context, config.h5ProjectName)
        if (cachedVersionInfo != null) {
            // 本地有缓存，只要版本号不一致就更新
            return newVersionCode != cachedVersionInfo.versionCode
        } else if (config.type != OfflinePackageType.MAIN_PACKAGE) {
            // 本地没有缓存，也不是主包，直接更新
            return true
        } else {
            // 主包：没有版本信息，检查assets中是否有版本文件
            val versionData = withContext(Dispatchers.IO) {
                loadPackageVersionFromAsset(context, config.h5ProjectName)
            }

            return if (versionData != null) {
                // assets中有版本文件，只有新版本大于assets版本才更新
                newVersionCode > versionData.versionCode
            } else {
                // assets中也没有版本文件，直接更新
                true
            }
        }
    }

    /**
     * 清理旧版本(保留最近3个版本)
     */
    fun cleanOldVersionWithLimit(currentFile: File?, newFile: File, maxKeep: Int = 3) {
        // 1. 确定父目录
        val parentDir = currentFile?.parentFile ?: newFile.parentFile ?: return

        if (!parentDir.exists() || !parentDir.isDirectory) return
        if (maxKeep < 1) return

        // 2. 允许的目录名格式：v123456 / v1 ...
        val versionRegex = Regex("^v(\\d+)$")

        // 3. 扫描 + 解析版本号（只扫描一次）
        val versionDirs = parentDir
            .listFiles { file -> file.isDirectory }
            ?.mapNotNull { dir ->
                versionRegex.matchEntire(dir.name)
                    ?.groupValues
                    ?.get(1)
                    ?.toIntOrNull()
                    ?.let { version -> version to dir }
            }
            ?: return

        // 4. 当前版本 & 新版本
        val currentVersion = currentFile?.name
            ?.let { versionRegex.matchEntire(it)?.groupValues?.get(1)?.toIntOrNull() }

        // A new file whose name is not v followed by digits stops the cleanup entirely, while an
        // unparsable current name only means nothing extra is protected.
        val newVersion = newFile.name
            .let { versionRegex.matchEntire(it)?.groupValues?.get(1)?.toIntOrNull() }
            ?: return

        // 5. 必须保留的版本（1 or 2）
        val protectedVersions = buildSet {
            add(newVersion)
            currentVersion?.let { add(it) }
        }

        // 6. 计算还能额外保留几个
        val protectedCount = protectedVersions.size
        // Example: directories v1, v2, v3, v5 and v7, current v5, new v7 and maxKeep 3 give the
        // protected set {7, 5} and remainKeep 1. Of the rest, v3 is kept, and v2 and v1 are
        // deleted.
        val remainKeep = (maxKeep - protectedCount).coerceAtLeast(0)

        // 7. 其他版本，降序排序，只保留 remainKeep 个
        val keepVersions = versionDirs
            .map { it.first }
            .filterNot { it in protectedVersions }
            .sortedDescending()
            .take(remainKeep)
            .toSet()

        // 8. 执行删除
        versionDirs.forEach { (version, dir) ->
            if (version !in protectedVersions && version !in keepVersions) {
                dir.deleteRecursively()
            }
        }
    }

    /**
     * 获取本地SP中的版本信息
     */
    fun getVersionInfoFromCache(context: Context, h5ProjectName: String): OfflinePackageVersionInfoBean? {
        // Stored as the bean's JSON under the project name as key; a missing key gives null, and
        // compareVersion then takes its no-cache branches.
        return SPUtil(context, SP_FILE_NAME).getString(h5ProjectName)?.let { GsonUtil.toObject(it, OfflinePackageVersionInfoBean::class.java) }
    }

    /**
     * 将版本信息写入本地SP
     */
    fun putVersionInfoToCache(context: Context, h5ProjectName: String, versionInfoBean: OfflinePackageVersionInfoBean) {
        SPUtil(context, SP_FILE_NAME).putString(h5ProjectName, GsonUtil.toJson(versionInfoBean))
        FrameworkLog.d(SP_FILE_NAME) { "写入版本缓存 h5ProjectName=$h5ProjectName versionCode=${versionInfoBean.versionCode}" }
    }

    /**
     * 获取离线包本地开关
     */
    fun getSwFromCache(context: Context, h5ProjectName: String): Int {
        // The switch is kept in the same preferences file under sw_<h5ProjectName> and reads as 0
        // when it was never written.
        return SPUtil(context, SP_FILE_NAME).getInt("sw_$h5ProjectName", 0)
    }

    /**
     * 缓存离线包本地开关
     */
    fun putSwToCache(context: Context, h5ProjectName: String, sw: Int) {
        SPUtil(context, SP_FILE_NAME).putInt("sw_$h5ProjectName", sw)
        FrameworkLog.d(SP_FILE_NAME) { "写入离线包开关缓存 h5ProjectName=$h5ProjectName sw=$sw" }
    }

}
