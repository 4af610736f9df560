/*
 * Contract for a music player service: callers play online songs by URL and id or local MusicSong
 * objects, then pause, resume, stop and change volume, and read progress, volume and the current
 * song.
 */
package com.dorvarex.girgir.music.api

import androidx.annotation.FloatRange
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.framework.kt.ValuePair
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData

interface IMusicPlayApi {

    fun playOnlineSong(url: String, songId: String)

    fun playNext(): Boolean

    fun downloadPlaySong(song: MusicSong)

    fun startMusic(song: MusicSong)

    fun stopPlayOnlineSong()

    /**
     * 播放进度
     */
    val songPlayProgress: Long

    /**
     * 播放器声音大小
     */
    @get:FloatRange(from = 0.0, to = 1.0)
    val currentVolume: Float

    /**
     * 获取所有歌曲的播放时长
     */
    fun getMusicPlayDuration(): ValuePair<Long, Long>

    /**
     * clear defaults to true when callers omit it.
     */
    fun stopPlayingMusic(clear: Boolean = true)

    fun pausePlayingSong()

    fun resumePlayingSong()

    /**
     * Volume is a fraction between 0.0 and 1.0, matching currentVolume.
     */
    fun setMusicVolume(@FloatRange(from = 0.0, to = 1.0) volume: Float)

    /**
     * Lets observers follow volume changes instead of polling currentVolume.
     */
    fun getCurrentVolumeLiveData(): SafeLiveData<Float>

    fun getPlayingSong(): MusicSong?

    fun getCurrentOnlinePlayingSongId(): String?
}
