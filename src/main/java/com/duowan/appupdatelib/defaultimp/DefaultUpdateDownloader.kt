/*
 * Starts one package download. It checks the offer, marks DownloadService busy, then writes the
 * file on the library's worker thread and passes progress, completion or failure to the listener.
 * cancelDownload only sets a flag, and the next progress callback acts on it.
 */
package com.duowan.appupdatelib.defaultimp

import com.duowan.appupdatelib.LoggerProxy
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.IUpdateDownloader
import com.duowan.appupdatelib.utils.UpdateExecutor
import com.duowan.appupdatelib.utils.ResourceHelper
import com.duowan.appupdatelib.utils.UpdatePref

/** Downloads the offered package over the entity's network service into the update folder. */
class DefaultUpdateDownloader : IUpdateDownloader {
    @Volatile
    private var cancelled = false

    override fun startDownload(updateEntity: UpdateEntity, listener: IFileDownloadListener) {
        val url = updateEntity.url
        val service = updateEntity.networkService
        // Without a url or a network service, the listener hears onError at once, and neither
        // onStart nor the busy flag is touched.
        if (url.isNullOrEmpty() || service == null) {
            listener.onError(IllegalStateException("no package url"))
            return
        }
        // The flag is reset for each download, so an earlier cancel does not stop this one.
        cancelled = false
        DownloadService.instance.isDownloading = true
        listener.onStart()
        UpdateExecutor.instance.execute(Runnable {
            val file = ResourceHelper.instance.resolveFile(UpdatePref.instance().cacheDir, updateEntity.targetApkFileName)
            try {
                service.download(url, file) { done, total ->
                    if (cancelled) throw InterruptedException("cancelled")
                    listener.onProgress(done, total)
                }
                // The busy flag is cleared before the listener hears the result, on success and on
                // failure alike.
                DownloadService.instance.isDownloading = false
                listener.onCompleted(file, updateEntity)
            } catch (e: Exception) {
                LoggerProxy.instance.e("DefaultUpdateDownloader", "download failed", e)
                DownloadService.instance.isDownloading = false
                file.delete()
                listener.onError(e)
            }
        })
    }

    override fun cancelDownload() {
        cancelled = true
    }
}
