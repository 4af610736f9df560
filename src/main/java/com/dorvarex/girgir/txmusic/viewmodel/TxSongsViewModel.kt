/*
 * Loads song pages from the music library through TxMusicRequest and publishes each page as binder
 * rows in one of two LiveData. Every loaded song is kept in songs, and offset marks where the next
 * page starts. Playing a song runs getMusicDetail, then the SDK's preload, then play on the room
 * player, then loadLyrics, and each step reports the song's state through songPlayState. playingId
 * ties these together: it marks the row shown as playing, the song switchMusic moves on from, and
 * the one that pause and resume act on.
 */
package com.dorvarex.girgir.txmusic.viewmodel

import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.blinddate.music.api.IDownloadApi
import com.dorvarex.girgir.blinddate.music.api.IDownloadListener
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.blinddate.music.callback.IRoomMusicPlayFinishCallback
import com.dorvarex.girgir.blinddate.music.data.MusicInfo
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.ktv.fragment.Tuple2
import com.dorvarex.girgir.txmusic.binder.TxSongsMusicBinder
import com.dorvarex.girgir.txmusic.data.KTVMusicDetailData
import com.dorvarex.girgir.txmusic.data.KTVMusicInfoSet
import com.dorvarex.girgir.txmusic.data.KTVMusicListData
import com.dorvarex.girgir.txmusic.service.TxMusicRequest
import com.google.gson.Gson
import com.tencent.txcopyrightedmedia.TXCopyrightedMedia
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

/**
 * The songs of a recommended play list or of a search, a page of [PAGE_SIZE] at a time, and
 * playing one: its play token from the music library, the licensed-music SDK's preload, the room
 * player, and its lyrics file.
 */
class TxSongsViewModel : ViewModel() {
    companion object {
        const val PAGE_SIZE = 10
    }

    /** (rows, true when they replace the list). */
    private val searchResult = SafeLiveData<Tuple2<List<TxSongsMusicBinder.Data>, Boolean>>()
    private val playlistResult = SafeLiveData<Tuple2<List<TxSongsMusicBinder.Data>, Boolean>>()
    private val lyricsPath = SafeLiveData<String?>()
    private val lyricsPlayTime = SafeLiveData<Long>()
    private val songProgress = SafeLiveData<Tuple2<String, Float>>()
    private val songPlayState = SafeLiveData<Tuple2<String, MusicPlayState>>()

    private val disposables = CompositeDisposable()
    /**
     * Shared by searchSongs and loadPlaylistSongs, so a load without refresh continues from
     * whichever load came last.
     */
    private var offset = 0
    /**
     * Every song loaded since the last refresh; play looks up names here and switchMusic walks it.
     */
    private val songs = ArrayList<KTVMusicInfoSet>()
    /**
     * Id of the song last handed to the player; it stays set after the song finishes, so stateOf
     * also asks the player.
     */
    private var playingId: String? = null

    fun searchSongsResult() = searchResult
    fun playlistSongsResult() = playlistResult
    fun lyricsPath() = lyricsPath
    fun lyricsPlayTime() = lyricsPlayTime
    fun songProgress() = songProgress
    fun songPlayState() = songPlayState

    fun searchSongs(keyWord: String, refresh: Boolean) =
        load("SearchKTVMusics", mapOf("KeyWord" to keyWord), refresh, searchResult)

    fun loadPlaylistSongs(playlistId: String, refresh: Boolean) =
        load("DescribeKTVPlaylistDetail", mapOf("PlaylistId" to playlistId), refresh, playlistResult)

    private fun load(action: String, query: Map<String, Any>, refresh: Boolean,
                     result: SafeLiveData<Tuple2<List<TxSongsMusicBinder.Data>, Boolean>>) {
        // A refresh restarts at 0; otherwise the load continues after the songs loaded so far, for
        // example from 20 after two full pages.
        val from = if (refresh) 0 else offset
        // Offset and Limit are added to the caller's query, so a search body holds KeyWord, Offset
        // and a Limit of PAGE_SIZE, 10.
        disposables.add(TxMusicRequest.call(action, query + mapOf("Offset" to from, "Limit" to PAGE_SIZE))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                val list = Gson().fromJson(json, KTVMusicListData::class.java)?.response?.musicInfoSet ?: emptyList()
                // A refresh drops the earlier songs before the new page is added, so songs matches
                // the list shown.
                if (refresh) songs.clear()
                songs.addAll(list)
                // Advances by what came back, not by PAGE_SIZE: a page of 7 loaded from 20 gives
                // an offset of 27.
                offset = from + list.size
                // Rows start at progress 0 and take their state from stateOf, so a playing song
                // keeps its mark after a reload; the flag tells the page whether to replace or
                // append.
                result.value = Tuple2(list.map { TxSongsMusicBinder.Data(it, 0f, stateOf(it.musicId)) }, refresh)
            }, {
                // A failed load posts an empty page with the same refresh flag; songs and offset
                // are left as they were.
                result.value = Tuple2(emptyList(), refresh)
            }))
    }

    /**
     * PLAYING only when the row is playingId and the room player reports music playing; a paused
     * or finished song shows FINISH here.
     */
    private fun stateOf(musicId: String) =
        if (musicId == playingId && Axis.getService(IRoomMusicPlayApi::class.java)?.isMusicPlaying == true) MusicPlayState.PLAYING
        else MusicPlayState.FINISH

    /** Fetches [musicId]'s play token and plays it; [callback] when it plays. */
    fun getMusicDetail(musicId: String, callback: () -> Unit) {
        // Runs on io and observes on the main thread, because the LiveData writes below use value.
        disposables.add(TxMusicRequest.call("DescribeKTVMusicDetail", mapOf("MusicId" to musicId))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                val detail = Gson().fromJson(json, KTVMusicDetailData::class.java)?.response ?: return@subscribe
                // Reached only when the answer parsed to a response; the row shows DOWNLOADING
                // while the SDK preloads the song with its play token.
                songPlayState.value = Tuple2(musicId, MusicPlayState.DOWNLOADING)
                TXCopyrightedMedia.instance().preloadMusic(musicId, detail.playToken) { id, errorCode, _ ->
                    if (errorCode == 0) {
                        // On success, the room player plays the SDK's music uri for the id, then
                        // the lyrics load and the caller is told.
                        play(id, TXCopyrightedMedia.instance().genMusicURI(id))
                        loadLyrics(id, detail.lyricsUrl)
                        callback()
                    } else {
                        // A failed preload returns the row to FINISH, and callback is not called.
                        songPlayState.value = Tuple2(id, MusicPlayState.FINISH)
                    }
                }
            }, {
                // A failed detail request also returns the row to FINISH.
                songPlayState.value = Tuple2(musicId, MusicPlayState.FINISH)
            }))
    }

    private fun play(musicId: String, uri: String) {
        val player = Axis.getService(IRoomMusicPlayApi::class.java) ?: return
        // Marks the song that was playing as FINISH before switching, so only the new song's row
        // is left with a playing state; replaying the same id skips this.
        playingId?.takeIf { it != musicId }?.let { songPlayState.value = Tuple2(it, MusicPlayState.FINISH) }
        playingId = musicId
        // The name comes from the loaded songs; a song not in the list plays with an empty name.
        val name = songs.firstOrNull { it.musicId == musicId }?.name ?: ""
        player.startMusic(MusicSong(MusicInfo(musicId = musicId, musicName = name, path = uri)), object : IRoomMusicPlayFinishCallback {
            override fun onPlayFinish(song: MusicSong, success: Boolean) {
                // Reported as FINISH whether the player succeeded or not.
                songPlayState.value = Tuple2(musicId, MusicPlayState.FINISH)
            }
        })
        // The state is read right after startMusic, so the row shows PLAYING only if the player
        // already reports playing.
        songPlayState.value = Tuple2(musicId, if (player.isMusicPlaying) MusicPlayState.PLAYING else MusicPlayState.FINISH)
        // Seeds the lyrics view with the player's current progress.
        lyricsPlayTime.value = player.songPlayProgress
    }

    private fun loadLyrics(musicId: String, url: String) {
        // With no lyrics url, null is posted so the lyrics view clears.
        if (url.isEmpty()) {
            lyricsPath.value = null
            return
        }
        // Saved under lyrics_ plus the id; the listener answers with postValue, so it can be
        // called from any thread.
        Axis.getService(IDownloadApi::class.java)?.enqueue(url, "lyrics_$musicId", object : IDownloadListener {
            override fun onProgress(url: String, progress: Float) {}
            override fun onComplete(url: String, path: String) = lyricsPath.postValue(path)
            override fun onError(url: String, error: String) = lyricsPath.postValue(null)
        })
    }

    /** Plays the song after the playing one in the list (after the last, the first). */
    fun switchMusic() {
        if (songs.isEmpty()) return
        // indexOfFirst gives -1 when nothing is playing or the playing song is no longer loaded,
        // so the next song is index 0. With 3 songs, playing index 2 leads to (2+1)%3 = 0.
        val index = songs.indexOfFirst { it.musicId == playingId }
        getMusicDetail(songs[(index + 1) % songs.size].musicId) {}
    }

    fun pauseMusic() {
        // Without a song handed to the player, pause and resume do nothing.
        val id = playingId ?: return
        Axis.getService(IRoomMusicPlayApi::class.java)?.pausePlayingSong()
        // PAUSE is set without checking what the player did.
        songPlayState.value = Tuple2(id, MusicPlayState.PAUSE)
    }

    fun resumeMusic() {
        val id = playingId ?: return
        Axis.getService(IRoomMusicPlayApi::class.java)?.resumePlayingSong()
        songPlayState.value = Tuple2(id, MusicPlayState.PLAYING)
    }

    override fun onCleared() {
        // Disposes every pending request, so no answer writes to the LiveData after the view model
        // is gone.
        disposables.clear()
        super.onCleared()
    }
}
