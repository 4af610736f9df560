package com.dorvarex.girgir.framework.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The installed version of the app, read from its package info: [initLocalVersionInfo] keeps the
 * name and code, [getVersionCode] reads the code of the package that [context] belongs to.
 */
object VersionInfo {

    var versionName: String = ""
        private set
    var versionCode: Long = 0
        private set

    @JvmStatic
    fun getVersionCode(context: Context?): String {
        val ctx = context ?: return ""
        return try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).longVersionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun initLocalVersionInfo() {
        val ctx = AppContextHolder.getContext() ?: return
        try {
            val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            versionName = info.versionName ?: ""
            versionCode = info.longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
    }
}
