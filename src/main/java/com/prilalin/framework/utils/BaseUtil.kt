/*
 * Stateless helpers for reading this app's version name and code, comparing and normalising
 * version strings, checking whether another package is installed and enabled, and hashing a file's
 * bytes; no function shares state with another.
 */
package com.prilalin.framework.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object BaseUtil {

    // 获取应用版本号
    fun getAppVersionName(context: Context): String {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        return packageInfo.versionName
    }


    // 获取应用打包版本号
    fun getAppBuildNumber(context: Context): Int {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

        return packageInfo.versionCode
    }


    /**
     * 版本号 例如 1.0.0
     * 1.0.0 --> 100
     * 1.0.2 --> 102
     * 1.0.11 --> 1011
     * 1.2.2 --> 122
     */
    fun convertVersionToNumeric(version: String): Int {
        // Keeps only the digits and parses them, so "1.0.11" gives 1011; a string with no digits,
        // or whose digits overflow an Int, gives 0.
        return version.filter { it.isDigit() }.toIntOrNull() ?: 0
    }

    /**
     * Compares dot-separated segments as integers, padding the shorter version with zeros, so
     * "1.2" equals "1.2.0" and "1.10" beats "1.9"; returns 1, -1 or 0, and each segment must parse
     * as an Int.
     */
    fun compareVersion(version1: String, version2: String): Int {
        val parts1 = version1.split('.')
        val parts2 = version2.split('.')
        val maxLen = maxOf(parts1.size, parts2.size)

        for (i in 0 until maxLen) {
            val v1 = parts1.getOrElse(i) { "0" }.toInt()
            val v2 = parts2.getOrElse(i) { "0" }.toInt()
            if (v1 != v2) {
                return if (v1 > v2) 1 else -1
            }
        }
        return 0
    }

    // 替换版本号前缀
    fun replaceVersion(version: String): String {
        // 这里定义了需要替换的前缀
        val prefixes = listOf("v", "V")

        // 检查版本号是否以前缀开始
        return if (version.startsWith(prefixes[0]) || version.startsWith(prefixes[1])) {
            // Drops only the first v or V, so "v1.2" becomes "1.2".
            version.replace("^[vV](.*)$".toRegex()) { matchResult ->
                matchResult.groupValues[1]
            }
        } else {
            version
        }
    }

    // 判断是否安装了目标APP
    fun isInstallApp(activity: Activity, packageName: String): Boolean {
        val packageInfo: PackageInfo? = try {
            activity.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // True only if the package exists and its application is enabled; a NameNotFoundException
        // counts as not installed.
        return packageInfo?.applicationInfo?.enabled == true

    }

    // 获取文件的hash值
    fun getFileHash(filePath: String, algorithm: String = "MD5"): String? {
        // Returns null for a missing file or for any exception, such as an unknown algorithm name.
        try {
            val file = File(filePath)
            if (!file.exists()) return null

            val digest = MessageDigest.getInstance(algorithm)
            FileInputStream(file).use { fis ->
                val buffer = ByteArray(8192)
                var bytesRead: Int

                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }

            val bytes = digest.digest()
            val sb = StringBuilder()
            for (b in bytes) {
                // Masks the signed byte to 0..255 and pads it to two lowercase hex digits, so -1
                // gives "ff" and 10 gives "0a".
                val hex = Integer.toHexString(0xff and b.toInt())
                if (hex.length == 1) {
                    sb.append('0')
                }
                sb.append(hex)
            }
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
