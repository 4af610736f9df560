/*
 * Keeps one current song in playingSong and moves it through DOWNLOADING, PLAYING, PAUSE and
 * FINISH, posting each change through update. startMusic plays a song whose file exists through
 * IRoomMusicPlayApi. On a successful finish it calls playNext, which takes the next entry from
 * ISongListApi and either starts it or downloads it first through downloadPlaySong. Download and
 * finish callbacks check by identity that their song is still playingSong, so a song replaced in
 * the meantime changes nothing. Library songs play separately through IMediaPlayer, and starting a
 * room song stops them.
 */
package com.dorvarex.girgir.music.provider

import com.dorvarex.girgir.blinddate.music.api.IDownloadApi
import com.dorvarex.girgir.blinddate.music.api.IDownloadListener
import com.dorvarex.girgir.blinddate.music.api.IMediaPlayer
import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.blinddate.music.callback.IRoomMusicPlayFinishCallback
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.framework.kt.ValuePair
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.model.toMusicInfo
import com.jxinsurance.tcqianshou.R
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import java.io.File

/**
 * The room music player: one current song of the play list, played through IRoomMusicPlayApi;
 * at its end the next song of the play mode follows. Each change of the song's state is posted
 * as MusicPlayStateEvent. Library songs are listened to through IMediaPlayer.
 */
class MusicPlayApiImpl : IMusicPlayApi {

    /**
     * Compared by identity (===), so a different MusicSong object for the same song counts as
     * another song.
     */
    private var playingSong: MusicSong? = null
    private var onlineSongId: String? = null
    /**
     * Holds the last volume set here; it is not read back from the player.
     */
    private val volumeLiveData = SafeLiveData<Float>()

    /**
     * Looked up on each use; when the service is missing, the calls that need it do nothing.
     */
    private val player get() = Axis.getService(IRoomMusicPlayApi::class.java)
    private val songList get() = Axis.getService(ISongListApi::class.java)

    /**
     * The state is set on the shared song object before posting, so anyone holding that object
     * also sees the new state.
     */
    private fun update(song: MusicSong, state: MusicPlayState) {
        song.playState = state
        Sly.post(MusicPlayEvents.MusicPlayStateEvent(song))
    }

    override fun playOnlineSong(url: String, songId: String) {
        Axis.getService(IMediaPlayer::class.java)?.play(url)
        onlineSongId = songId
    }

    override fun stopPlayOnlineSong() {
        Axis.getService(IMediaPlayer::class.java)?.stop()
        onlineSongId = null
    }

    override fun getCurrentOnlinePlayingSongId(): String? = onlineSongId

    /** Plays the song after the current one; false when the play list has none. */
    override fun playNext(): Boolean {
        // With no current song an empty id is passed, and the choice is left to ISongListApi.
        val next = songList?.getNext(playingSong?.songInfo?.musicId ?: "") ?: return false
        // A new MusicSong is made each time, so it is never === the song that just finished.
        val song = MusicSong(next.detail.toMusicInfo(next.source, 0L))
        // A downloaded file plays at once, and a song that is not on the device but has a url is
        // fetched first. A taken-down song, or one without a url, ends the chain with false.
        when {
            next.isDownloaded -> startMusic(song)
            next.needsDownload -> downloadPlaySong(song)
            else -> return false
        }
        return true
    }

    override fun downloadPlaySong(song: MusicSong) {
        val api = Axis.getService(IDownloadApi::class.java) ?: return
        // A song still playing is paused and remembered for the length of the download; if the
        // download fails, it becomes current again.
        val paused = playingSong?.takeIf { it !== song && it.playState == MusicPlayState.PLAYING }
            ?.also { player?.pausePlayingSong(); update(it, MusicPlayState.PAUSE) }
        playingSong = song
        update(song, MusicPlayState.DOWNLOADING)
        api.enqueue(song.songInfo.url, "music", object : IDownloadListener {
            override fun onProgress(url: String, progress: Float) {}

            override fun onComplete(url: String, path: String) {
                // The path is set before saving, so both the stored row and the file check in
                // startMusic see the downloaded file.
                song.songInfo.path = path
                Axis.getService(IMusicRepositoryApi::class.java)?.saveMusic(listOf(song.songInfo))
                // If another song became current during the download, the file is saved but not
                // played.
                if (playingSong === song) {
                    // The paused song is no longer playingSong, so startMusic would not finish it;
                    // it is finished here.
                    paused?.let { update(it, MusicPlayState.FINISH) }
                    startMusic(song)
                }
            }

            override fun onError(url: String, error: String) {
                if (playingSong === song) {
                    update(song, MusicPlayState.FINISH)
                    // The earlier song becomes current again but stays paused; nothing resumes it.
                    paused?.let { playingSong = it; update(it, MusicPlayState.PAUSE) }
                }
            }
        })
    }

    /** A song whose file is not on the device is not played: it stays FINISH and a toast tells so. */
    override fun startMusic(song: MusicSong) {
        // Example: an empty path, or a file deleted from the device; this check runs even when
        // there is no room player.
        if (song.songInfo.path.isEmpty() || !File(song.songInfo.path).exists()) {
            ToastUtil.show(R.string.music_file_not_exist)
            update(song, MusicPlayState.FINISH)
            return
        }
        // Without a room player the method returns before playingSong changes.
        val api = player ?: return
        stopPlayOnlineSong()
        // The previous song is set to FINISH before this one becomes current.
        playingSong?.takeIf { it !== song }?.let { update(it, MusicPlayState.FINISH) }
        playingSong = song
        api.startMusic(song, object : IRoomMusicPlayFinishCallback {
            override fun onPlayFinish(song: MusicSong, success: Boolean) {
                // A finish for a song that is no longer current is ignored, so a replaced or
                // stopped song cannot trigger playNext.
                if (playingSong !== song) return
                update(song, MusicPlayState.FINISH)
                // Only a successful end moves on to the next song; a failed one just stays FINISH.
                if (success) playNext()
            }
        })
        // PLAYING is posted only if the player reports playing right after the start; otherwise
        // the song keeps its earlier state.
        if (api.isMusicPlaying) update(song, MusicPlayState.PLAYING)
    }

    override val songPlayProgress: Long
        get() = player?.songPlayProgress ?: 0L

    override val currentVolume: Float
        get() = player?.currentVolume ?: 0f

    /**
     * Returns (0, 0) when there is no player.
     */
    override fun getMusicPlayDuration(): ValuePair<Long, Long> = player?.songDuration ?: ValuePair(0L, 0L)

    /** Stops the song; with [clear] it is no longer current (MusicPlayTerminalEvent), else it is FINISH. */
    override fun stopPlayingMusic(clear: Boolean) {
        player?.stopPlayingMusic()
        // The player is stopped even when there is no current song.
        val song = playingSong ?: return
        if (clear) {
            playingSong = null
            // The state is set without update, so no MusicPlayStateEvent is posted; listeners get
            // the terminal event instead.
            song.playState = MusicPlayState.FINISH
            Sly.post(MusicPlayEvents.MusicPlayTerminalEvent())
        } else {
            update(song, MusicPlayState.FINISH)
        }
    }

    override fun pausePlayingSong() {
        // Only a PLAYING song pauses, and below only a PAUSE song resumes; songs in any other
        // state are left alone.
        val song = playingSong?.takeIf { it.playState == MusicPlayState.PLAYING } ?: return
        player?.pausePlayingSong()
        update(song, MusicPlayState.PAUSE)
    }

    override fun resumePlayingSong() {
        val song = playingSong?.takeIf { it.playState == MusicPlayState.PAUSE } ?: return
        player?.resumePlayingSong()
        update(song, MusicPlayState.PLAYING)
    }

    override fun setMusicVolume(volume: Float) {
        player?.setMusicVolume(volume)
        // The value is kept even without a player, so observers see the requested volume.
        volumeLiveData.value = volume
    }

    override fun getCurrentVolumeLiveData(): SafeLiveData<Float> = volumeLiveData

    override fun getPlayingSong(): MusicSong? = playingSong
}
