package com.dorvarex.girgir.update.impl

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File
import log.LogUtil

/**
 * Keeps the app alive while a new version downloads, and remembers the finished package so the
 * main screen can offer to install it (IUpdateService.showInstallDialogNeed).
 */
class AppFileDownloadService : Service() {

    companion object {
        private const val TAG = "AppFileDownloadService"

        @Volatile
        private var apkFile: File? = null

        /** The package downloaded and not yet offered; null when there is none. */
        fun getApkFile(): File? = apkFile

        fun setApkFile(file: File?) {
            apkFile = file
        }
    }

    private val binder = DownloadBinder()

    override fun onBind(intent: Intent?): IBinder = binder

    inner class DownloadBinder : Binder() {
        private var progress = 0L
        private var total = 0L

        fun attachListener() {
            LogUtil.info(TAG, "download listener attached")
        }

        fun onDownloadProgress(progress: Long, total: Long) {
            this.progress = progress
            this.total = total
        }

        fun onDownloadCompleted(file: File, updateEntity: UpdateEntity) {
            LogUtil.info(TAG, "downloaded ${updateEntity.ver} to $file")
            setApkFile(file)
            stopSelf()
        }

        fun onDownloadFailed() {
            LogUtil.info(TAG, "download failed at $progress of $total")
            stopSelf()
        }
    }
}
