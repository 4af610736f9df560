package com.dorvarex.girgir.txmusic.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.klog.api.Logger
import java.io.File

/** Fetches a song's lyrics file once into the cache; later asks for the same name reuse it. */
object LyricsDownloader {
    private val main = Handler(Looper.getMainLooper())

    /** [done] gets the file's path on the main thread, or null when it could not be had. */
    fun download(context: Context, url: String, fileName: String, done: (String?) -> Unit) {
        val dir = File(context.cacheDir, "lyrics")
        val file = File(dir, fileName)
        if (file.exists()) return done(file.path)
        val transfer = Axis.getService(IFileTransferService::class.java) ?: return done(null)
        dir.mkdirs()
        transfer.downloadFile(DownloadInfo(url, dir.path, fileName), object : IFileTransferCallback {
            override fun onComplete(resultMsg: String) {
                main.post { done(file.path) }
            }

            override fun onFailure(errorCode: Int, errorMsg: String) {
                Logger.i("LyricsDownloader", "download $url failed $errorCode $errorMsg")
                main.post { done(null) }
            }

            override fun onProgressChange(progress: Int) {}
        })
    }
}
