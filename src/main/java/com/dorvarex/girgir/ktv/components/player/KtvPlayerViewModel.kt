package com.dorvarex.girgir.ktv.components.player

import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.KtvPlayerState
import com.dorvarex.girgir.ktv.LyricsDownloadState
import com.dorvarex.girgir.ktv.base.AbsKtvViewModel
import com.dorvarex.girgir.ktv.utils.SafeLiveData
import com.findyou.proto.nano.KtvPlayCenter
import ktvsong.SongInfo
import lyric.LrcDownloadInfo

/** The KTV player's state for its view: the song, its progress, lyrics and the chosen songs' counters. */
class KtvPlayerViewModel : AbsKtvViewModel<PlayerComponentService>() {
    val originalSingLiveData = SafeLiveData<Boolean>()
    val playerState = SafeLiveData(KtvPlayerState.IDLE)
    val prepareCountDown = SafeLiveData<Int>()
    val playProcess = SafeLiveData<Long>()
    val songLiveData = SafeLiveData<SongInfo?>()
    val restoreLiveData = SafeLiveData<SongInfo?>()
    val lrcStateLiveData = SafeLiveData<LrcDownloadInfo?>()
    val usedDailyFreeLiveData = SafeLiveData<Boolean>()
    val alreadyChoseCountLiveData = SafeLiveData<Int>()

    /** Takes up [songInfo] as the room's song: the counters follow the chosen list, the view decides whether to play it. */
    fun restoreSong(songInfo: SongInfo?) {
        KtvModule.getChoseSongService()?.let {
            alreadyChoseCountLiveData.value = it.songs.size
            usedDailyFreeLiveData.value = !it.isFreeChanceAvailable
        }
        restoreLiveData.value = songInfo
    }

    fun onPlayerStateChange(state: KtvPlayerState) {
        playerState.value = state
    }

    fun onLrcDownloadStateChanged(state: LyricsDownloadState, info: LrcDownloadInfo?) {
        lrcStateLiveData.value = if (state == LyricsDownloadState.SUCCESS) info else null
    }

    fun onNextSong(songInfo: SongInfo?) {
        songLiveData.value = songInfo
    }

    fun setOriginalSong(isOriginal: Boolean) {
        originalSingLiveData.value = isOriginal
    }

    fun onPrepareCountDown(seconds: Int) {
        prepareCountDown.value = seconds
    }

    /** Plays the first of the room's chosen songs, if there is one. */
    fun playFirstSong() {
        val first = KtvModule.getChoseSongService()?.firstSong() ?: return
        getService(PlayerComponentService::class.java)?.play(first)
    }

    /** The singer's progress as another member of the room hears it. */
    fun handlePlayProcess(process: KtvPlayCenter.PlayProcess) {
        playProcess.value = process.progress
    }
}
