/*
 * Loads a lyrics file already on disk into the reader on the calling thread, then posts SUCCESS
 * with that reader to the main thread. There is no FAILURE path: if loadFile throws, no callback
 * is posted.
 */
package com.dorvarex.girgir

import com.dorvarex.girgir.ktv.LyricsDownloadState
import com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * 加载本地歌词文件，并在主线程回调成功结果
 */
private fun downloadLyricsTask(
    lyricsReader: LyricsReader,
    file: File,
    callback: ((LyricsDownloadState, LyricsReader?) -> Unit)?
) {
    lyricsReader.loadFile(file)
    GlobalScope.launch(Dispatchers.Main) {
        callback?.invoke(LyricsDownloadState.SUCCESS, lyricsReader)
    }
}
