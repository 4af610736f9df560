package com.dorvarex.girgir.ktv.components.player.listeners

import com.dorvarex.girgir.ktv.KtvPlayerState
import com.dorvarex.girgir.ktv.LyricsDownloadState
import ktvsong.SongInfo
import lyric.LrcDownloadInfo

/** What the KTV player service tells its component. */
interface PlayerServiceEventHandler {
    fun onPlayerStateChange(newPlayState: KtvPlayerState)

    fun onLrcDownloadStateChange(state: LyricsDownloadState, info: LrcDownloadInfo?)

    fun onNextSong(songInfo: SongInfo?)

    fun onPlayProcessChange(process: Long)

    fun onOriginSwitch(originComing: Boolean)

    fun onPrepareCountDownTick(seconds: Int)
}
