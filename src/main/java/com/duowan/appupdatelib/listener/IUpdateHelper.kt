package com.duowan.appupdatelib.listener

import android.content.Context
import com.duowan.appupdatelib.bean.UpdateEntity

/** One update check and the download that may follow it. */
interface IUpdateHelper {
    val networkService: INetWorkService?
    val context: Context?

    fun checkForUpdate(manual: Int)
    fun onBeforeCheck()
    fun onAfterCheck()
    fun parseJson(json: String): UpdateEntity?
    fun findNewVersion(updateEntity: UpdateEntity, delegate: IUpdateHelper)
    fun noNewVersion(delegate: IUpdateHelper)
    fun startDownload(updateEntity: UpdateEntity, isWifiOnly: Boolean, callback: InstallCallback? = null)

    /** Downloads the offered version now, on any network. */
    fun downloadApk(updateEntity: UpdateEntity) = startDownload(updateEntity, false, null)

    /** Hears whether the downloaded package could be handed to the installer. */
    interface InstallCallback {
        fun onInstallStart(success: Boolean)
    }
}
