package com.duowan.appupdatelib

import android.content.Context
import com.duowan.appupdatelib.listener.ICheckListener
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.IInstallListener
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.listener.IUpdateDialog

/** The settings of one update check; [Builder] starts from the library's settings (UpdateManager.instance). */
class UpdateConfig {
    class Builder(val context: Context?) {
        var appId = ""
        /** The installed version. */
        var appName = ""
        /** The device id (hdid). */
        var appVersion = ""
        var deviceId = ""
        var channel = ""
        /** The carrier. */
        var updateUrl = ""
        /** The network type. */
        var releaseNote = ""
        /** The OS version. */
        var storageDir = ""
        /** The user id. */
        var platform = ""
        var downloadDir = ""
        /** The country. */
        var packageName = ""
        /** Silent downloads wait for Wi-Fi. */
        var isAutoCheck = false
        /** A package that is already downloaded is installed at once instead of offered. */
        var isForceUpdate = false
        var flavor = ""
        /** The device model. */
        var userAgent = ""
        /** Which page asked for the check. */
        var source = ""
        var targetVersion = ""
        var networkService: INetWorkService? = null
        var updateDialog: IUpdateDialog? = null
        var checkListener: ICheckListener? = null
        var installListener: IInstallListener? = null
        var downloadListener: IFileDownloadListener = object : IFileDownloadListener {
            override fun onStart() {}
            override fun onProgress(progress: Long, total: Long) {}
            override fun onCompleted(file: java.io.File, updateEntity: com.duowan.appupdatelib.bean.UpdateEntity) {}
            override fun onError(throwable: Throwable) {}
        }

        fun setUpdateDialog(dialog: IUpdateDialog): Builder = apply { updateDialog = dialog }
        fun setAppId(appId: String): Builder = apply { this.appId = appId }
        fun setTargetVersion(targetVersion: String): Builder = apply { this.targetVersion = targetVersion }
        fun setSource(from: String): Builder = apply { source = from }
        fun setInstallListener(listener: IInstallListener): Builder = apply { installListener = listener }
        fun setDownloadListener(listener: IFileDownloadListener): Builder = apply { downloadListener = listener }

        /** The helper that runs the check with these settings. */
        fun build(): UpdateHelper = UpdateHelper(this)
    }
}
