package com.dorvarex.girgir.ktv.components.player

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.KtvPlayerState
import com.dorvarex.girgir.ktv.LyricsDownloadState
import com.dorvarex.girgir.ktv.ResourceHelper
import com.dorvarex.girgir.ktv.base.MediaPlayerManager
import com.dorvarex.girgir.ktv.components.player.listeners.PlayerServiceEventHandler
import com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader
import com.dorvarex.girgir.ktv.services.AbsKtvComponentService
import com.tencent.txcopyrightedmedia.TXCopyrightedMedia
import ktvsong.SongInfo
import log.LogUtil
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferService
import com.dorvarex.girgir.LyricsDownloadCallback
import java.io.File

/**
 * Plays the room's current song: the licensed track is preloaded through the music SDK, its lyrics
 * are downloaded, then the track goes to the room's media player; its listener hears each step.
 */
class PlayerComponentService : AbsKtvComponentService() {
    private val main = Handler(Looper.getMainLooper())
    private var listener: PlayerServiceEventHandler? = null
    private var song: SongInfo? = null

    override fun getTag() = "PlayerComponentService"

    fun setPlayerListener(listener: PlayerServiceEventHandler?) {
        this.listener = listener
    }

    fun getSongInfo(): SongInfo? = song

    fun play(songInfo: SongInfo) {
        LogUtil.info(getTag(), "play ${songInfo.id} ${songInfo.songName}")
        song = songInfo
        listener?.onNextSong(songInfo)
        listener?.onPlayerStateChange(KtvPlayerState.SONG_PREPARING)
        TXCopyrightedMedia.instance().preloadMusic(songInfo.id, songInfo.playToken) { musicId, errorCode, message ->
            main.post {
                if (song?.id != musicId) return@post
                if (errorCode != 0) {
                    LogUtil.info(getTag(), "preload $musicId failed $errorCode $message")
                    stopPlay(true)
                } else {
                    loadLyrics(songInfo)
                }
            }
        }
    }

    private fun loadLyrics(songInfo: SongInfo) {
        val transfer = Axis.getService(IFileTransferService::class.java)
        if (songInfo.lyricsUrl.isEmpty() || transfer == null) {
            startPlayer(songInfo)
            return
        }
        listener?.onPlayerStateChange(KtvPlayerState.LRC_DOWNLOADING)
        val dir = File(KtvModule.getRoomConfig()?.getRoomProxy()?.getRoomProxyContext()?.cacheDir, "ktv_lyrics").path
        val info = DownloadInfo(songInfo.lyricsUrl, dir, songInfo.id, false)
        transfer.downloadFile(info, LyricsDownloadCallback(LyricsReader(), done@{ state, reader ->
            if (song?.id != songInfo.id) return@done
            listener?.onLrcDownloadStateChange(state, reader)
            if (state == LyricsDownloadState.SUCCESS) listener?.onPlayerStateChange(KtvPlayerState.LRC_DOWNLOADED)
            startPlayer(songInfo)
        }, info))
    }

    private fun startPlayer(songInfo: SongInfo) {
        val track = ResourceHelper(songInfo.id, TXCopyrightedMedia.instance().genMusicURI(songInfo.id))
        MediaPlayerManager.play(track, { ByteArray(0) }, { progress -> listener?.onPlayProcessChange(progress) })
        listener?.onPlayerStateChange(KtvPlayerState.PLAYING)
    }

    /** Ends the current song; [isStopMusic] also stops the room's media player. */
    fun stopPlay(isStopMusic: Boolean) {
        if (isStopMusic) MediaPlayerManager.stop()
        song = null
        listener?.onNextSong(null)
        listener?.onPlayerStateChange(KtvPlayerState.IDLE)
    }

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {
        if (song != null) MediaPlayerManager.stop()
        song = null
        listener = null
    }
}

internal fun KtvPlayerComponent.getPlayerService(): PlayerComponentService? =
    getComponentManager().getService(PlayerComponentService::class.java)

/** The room's current song: the first of its chosen songs. */
internal fun KtvPlayerComponent.getCurrentSongInfo(): SongInfo? = KtvModule.getChoseSongService()?.firstSong()
