/*
 * Bridges file transfer events to the lyrics callback. Completion loads the file into the reader
 * and reports SUCCESS; failure and cancel report FAILURE with a null reader.
 */
package com.dorvarex.girgir

import com.dorvarex.girgir.ktv.LyricsDownloadState
import com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.klog.api.Logger
import java.io.File

/**
 * Reports download results to callback, posted to the main thread. Pause and progress are
 * only logged, so the caller keeps waiting.
 */
class LyricsDownloadCallback(
    private val lyricsReader: LyricsReader,
    private val callback: ((LyricsDownloadState, LyricsReader?) -> Unit)?,
    private val info: DownloadInfo
) : IFileTransferCallback {
    override fun onComplete(filePath: String) {
        Logger.d("TencentCloudAPITC3", "onComplete string $filePath")
        // Reads from info's filePath and fileName, not from the filePath argument, which is only
        // logged. Loading happens on the transfer callback's thread, before the result is posted.
        lyricsReader.loadFile(File(info.filePath, info.fileName))
        GlobalScope.launch(Dispatchers.Main) {
            callback?.invoke(LyricsDownloadState.SUCCESS, lyricsReader)
        }
    }

    override fun onFailure(errorCode: Int, errorInfo: String) {
        Logger.e(
            "TencentCloudAPITC3",
            "[loadVoice] download failed:$errorCode,$errorInfo"
        )
        GlobalScope.launch(Dispatchers.Main) {
            callback?.invoke(LyricsDownloadState.FAILURE, null)
        }
    }

    override fun onProgressChange(progress: Int) {
        Logger.d("TencentCloudAPITC3", "onProgressChange $progress")
    }

    override fun onPaused() {
        Logger.d("TencentCloudAPITC3", "onPaused")
    }

    override fun onCanceled() {
        Logger.d("TencentCloudAPITC3", "onCanceled")
        // Like the other outcomes, this posts callback to main.
        GlobalScope.launch(Dispatchers.Main) {
            callback?.invoke(LyricsDownloadState.FAILURE, null)
        }
    }
}
