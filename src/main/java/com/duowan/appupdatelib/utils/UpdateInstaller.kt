/*
 * Starts the system installer for a downloaded package from the application context, and records
 * whether it started in ApkInstaller and in the optional callback.
 */
package com.duowan.appupdatelib.utils

import android.content.Intent
import com.duowan.appupdatelib.AppContextHolder
import com.duowan.appupdatelib.CivilizationHolder
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IUpdateHelper
import java.io.File

/** Hands a downloaded package to the system installer. */
object UpdateInstaller {
    val instance get() = this

    fun installApk(apkFile: File, callback: IUpdateHelper.InstallCallback?) {
        // Any exception while building the intent or starting the activity counts as not started,
        // and the install listener, if set, hears onInstallError.
        val started = try {
            val intent: Intent = ApkInstaller.instance.installIntent(AppContextHolder.appContext, apkFile)
            AppContextHolder.appContext.startActivity(intent)
            true
        } catch (e: Exception) {
            LoggerProxyLog.e("UpdateInstaller", "install failed", e)
            CivilizationHolder.instance.installListener?.onInstallError()
            false
        }
        // The outcome is stored and the callback is told in both cases, on the caller's thread.
        ApkInstaller.instance.setInstallStarted(started)
        callback?.onInstallStart(started)
    }

    /** Installs a package that is already there. */
    fun installOrPrompt(updateEntity: UpdateEntity, apkFile: File) {
        LoggerProxyLog.i("UpdateInstaller", "install ${updateEntity.ver} from $apkFile")
        // Installs directly, with no callback to hear the outcome.
        installApk(apkFile, null)
    }
}
