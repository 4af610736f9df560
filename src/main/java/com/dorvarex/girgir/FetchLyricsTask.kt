/*
 * Hands a DownloadInfo built from the lyrics path, target path and music id to the file transfer
 * service, with a LyricsDownloadCallback that loads and reports the result. If no service is
 * registered, nothing runs and callback is never called.
 */
package com.dorvarex.girgir

import com.dorvarex.girgir.ktv.LyricsDownloadState
import com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferService

private fun fetchLyricsTask(
    lyricsPath: String,
    path: String,
    musicId: String,
    lyricsReader: LyricsReader,
    callback: ((LyricsDownloadState, LyricsReader?) -> Unit)?
) {
    val info = DownloadInfo(lyricsPath, path, musicId, false)
    Axis.getService(IFileTransferService::class.java)?.downloadFile(
        info,
        LyricsDownloadCallback(lyricsReader, callback, info)
    )
}
