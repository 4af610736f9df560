/*
 * Exposes the playing song and a 0–1 volume level to the play bar and forwards play controls to
 * the IMusicPlayApi and ISongListApi services looked up through AxisCenter. onInit reads the
 * current song once. After that, the state, terminal and volume events delivered to the
 * @MessageBinding handlers keep both live data fields up to date. When a service lookup returns
 * null, the call is skipped.
 */
package com.duowan.makefriends.music.viewmodel

import com.duowan.makefriends.music.data.MusicPlayMod
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.AudioFileVolumeEvent
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayStateEvent
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayTerminalEvent
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.framework.viewmodel.BaseViewModel
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.api.ISongListApi
import net.slog.SLogger
import net.slog.SLoggerFactory
import tv.athena.annotation.MessageBinding
import app.axis.AxisCenter

/**
 * 音乐播放控制管理
 */
class MusicPlayBarViewModel : BaseViewModel(){

    private val logger: SLogger = SLoggerFactory.getLogger("MusicPlayBarViewModel")

    val playingSongLiveData: SafeLiveData<MusicSong> = SafeLiveData()

    /**
     * Holds current/total from the latest audio file volume event. It is reset to 0 when a
     * download starts, when playback finishes and when playback terminates.
     */
    val volumeLiveData = SafeLiveData<Float>()

    /**
     * Maps the service's 0–1 volume to a whole percent: a volume of 0.5 reads as 50, and writing
     * 50 sets 0.5. Reads give 0 and writes do nothing when the service is missing.
     */
    var volumePercent: Int
        get() = ((AxisCenter.getService(IMusicPlayApi::class.java)?.currentVolume ?: 0f) * 100).toInt()
        set(value) = AxisCenter.getService(IMusicPlayApi::class.java)?.setMusicVolume(value / 100f) ?: run {}

    /**
     * The cycle order that nextPlayMode follows.
     */
    private val playModes = arrayOf(MusicPlayMod.CIRCLE, MusicPlayMod.SINGLE, MusicPlayMod.RANDOM)

    private fun refreshPlayingSong() {
        val song = AxisCenter.getService(IMusicPlayApi::class.java)?.getPlayingSong()
        // Set directly here, while the event handlers below use postValue. A null song clears the
        // bar.
        playingSongLiveData.value = song
        when (song?.playState) {
            MusicPlayState.PLAYING -> onPlaybackStarted()
            else -> {
            }
        }
    }

    private fun resetVolume() {
        volumeLiveData.postValue(0f)
    }

    override fun onInit() {
        refreshPlayingSong()
    }

    fun pause() {
        AxisCenter.getService(IMusicPlayApi::class.java)?.pausePlayingSong()
    }

    fun resume() {
        AxisCenter.getService(IMusicPlayApi::class.java)?.resumePlayingSong()
    }

    /**
     * Only a song in the FINISH state is started again. Any other state, or no song at all, only
     * logs an error.
     */
    fun restartMusic() {
        val song = AxisCenter.getService(IMusicPlayApi::class.java)?.getPlayingSong()
        when (song?.playState) {
            MusicPlayState.FINISH -> AxisCenter.getService(IMusicPlayApi::class.java)?.startMusic(song)
            else -> logger.error("[restartMusic] not cur song")
        }
    }

    fun setPlayMode(mod: MusicPlayMod) {
        AxisCenter.getService(ISongListApi::class.java)?.updatePlayMod(mod)
    }

    /**
     * Returns the mode after mod in playModes and wraps around, so CIRCLE gives SINGLE and RANDOM
     * gives CIRCLE. A null or unlisted mode gives CIRCLE. The result is not applied here;
     * setPlayMode does that.
     */
    fun nextPlayMode(mod: MusicPlayMod?): MusicPlayMod {
        var index = -1
        for (i in playModes.indices) {
            if (playModes[i] == mod) {
                index = i
                break
            }
        }
        return if (index < 0) {
            MusicPlayMod.CIRCLE
        } else {
            playModes[(index + 1) % playModes.size]
        }
    }

    private fun onPlaybackStarted() {
    }

    @MessageBinding
    fun onMusicPlayStateChange(event: MusicPlayStateEvent) {
        playingSongLiveData.postValue(event.song)
        when (event.song.playState) {
            MusicPlayState.DOWNLOADING -> resetVolume()
            MusicPlayState.PLAYING -> onPlaybackStarted()
            MusicPlayState.FINISH -> resetVolume()
            else -> {
                // 忽略其他状态
            }
        }
    }

    @MessageBinding
    fun onMusicPlayTerminalNotify(event: MusicPlayTerminalEvent) {
        playingSongLiveData.postValue(null)
        resetVolume()
    }

    @MessageBinding
    fun onAudioFileVolume(event: AudioFileVolumeEvent) {
        // A current of 30 out of a total of 120 gives 0.25. A total of 0 or less gives 0 in place
        // of the division's result.
        val volune = (1f * event.current / event.total).let {
            if (event.total > 0) it else 0f
        }
        volumeLiveData.postValue(volune)
    }

}
