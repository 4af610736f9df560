/*
 * Builds the "my songs" rows from the song list service. The row of the song now playing gets its
 * play state, and every other row gets FINISH. Row actions go to the play and download services.
 * Play-state and terminal events recompute the states in place and keep each row's download
 * progress, while a removed song reloads the whole list. A missing service yields an empty list or
 * makes the action do nothing.
 */
package com.duowan.makefriends.music.viewmodel

import androidx.lifecycle.viewModelScope
import com.dorvarex.girgir.blinddate.music.api.IDownloadApi
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayStateEvent
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayTerminalEvent
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.framework.viewmodel.BaseViewModel
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.binder.MySongsMusicBinder
import com.dorvarex.girgir.music.event.song.RemoveSongEvent
import com.dorvarex.girgir.music.model.SongInfo
import com.dorvarex.girgir.music.model.toMusicInfo
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis

/** "My songs": the play list's rows with the playing song's state, and the row actions. */
class MySongsViewModel : BaseViewModel() {

    val songsLiveData = SafeLiveData<List<MySongsMusicBinder.Data>>()

    private val playApi get() = Axis.getService(IMusicPlayApi::class.java)

    override fun onInit() {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Runs in viewModelScope, so a model that is cleared cancels its load. No list service
            // gives an empty list.
            val list = Axis.getService(ISongListApi::class.java)?.getSongList() ?: emptyList()
            songsLiveData.value = list.map { rowOf(it) }
        }
    }

    private fun rowOf(song: SongInfo): MySongsMusicBinder.Data {
        val playing = playApi?.getPlayingSong()
        // A row matches when the playing song's music id equals the song's detail id. The playing
        // song is asked for again for each row.
        val state = if (playing?.songInfo?.musicId == song.detail.id) playing.playState else MusicPlayState.FINISH
        return MySongsMusicBinder.Data(song, playState = state)
    }

    private fun refreshStates() {
        // Before the first load the value is null and nothing changes. Rebuilt rows carry over
        // only downloadProgress.
        songsLiveData.value = songsLiveData.value?.map { rowOf(it.songInfo).copy(downloadProgress = it.downloadProgress) }
    }

    private fun songOf(song: SongInfo) = MusicSong(song.detail.toMusicInfo(song.source, 0L))

    fun play(song: SongInfo) {
        playApi?.startMusic(songOf(song))
    }

    /** Pauses the playing song. */
    fun stop(song: SongInfo) {
        // Pauses only when this song is the one playing, so a stop on another row does nothing.
        if (playApi?.getPlayingSong()?.songInfo?.musicId == song.detail.id) playApi?.pausePlayingSong()
    }

    fun resume() {
        playApi?.resumePlayingSong()
    }

    fun download(song: SongInfo) {
        playApi?.downloadPlaySong(songOf(song))
    }

    fun cancelDownload(song: SongInfo) {
        // Pauses the download by the song's url under the "music" tag, and stops playback only if
        // this song is playing.
        Axis.getService(IDownloadApi::class.java)?.pause(song.detail.url, "music")
        if (playApi?.getPlayingSong()?.songInfo?.musicId == song.detail.id) playApi?.stopPlayingMusic(false)
    }

    @MessageBinding
    fun onMusicPlayStateChange(event: MusicPlayStateEvent) = refreshStates()

    @MessageBinding
    fun onMusicPlayTerminal(event: MusicPlayTerminalEvent) = refreshStates()

    @MessageBinding
    fun onRemoveSong(event: RemoveSongEvent) = load()
}
