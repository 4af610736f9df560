package com.dorvarex.girgir.blinddate.music.api

import androidx.annotation.FloatRange
import com.dorvarex.girgir.blinddate.music.callback.IRoomMusicPlayFinishCallback
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.framework.kt.ValuePair

/**
 * 直播间内唱歌播放
 */
interface IRoomMusicPlayApi {

    /**
     * 获取当前音量进度，当前音量大小的标准化值，范围0-1，已处理静音态
     */
    @get:FloatRange(from = 0.0, to = 1.0)
    val currentVolume: Float

    /**
     * 获取当前歌曲播放进度，单位毫秒
     */
    val songPlayProgress: Long

    /**
     * 获取当前播放歌曲的总时长和当前进度，单位毫秒
     */
    val songDuration: ValuePair<Long, Long>

    /**
     * 是否正在播放 如果处于Error state 等 视为非正在播放
     */
    val isMusicPlaying: Boolean

    /**
     * 开始播放歌曲
     */
    fun startMusic(musicSong: MusicSong, callback: IRoomMusicPlayFinishCallback)

    /**
     * 恢复继续当前播放的歌曲，可以调用startMusic重新播放
     */
    fun resumePlayingSong()

    /**
     * 暂停播放歌曲
     */
    fun pausePlayingSong()

    /**
     * 停止播放歌曲 不可逆
     */
    fun stopPlayingMusic()

    /**
     * 恢复播放器声音音量
     */

    fun resumePlayerLocalVolume()

    /**
     * 取消播放器声音音量
     */
    fun mutePlayerLocalVolumeToZero()
    /**
     * 设置播放音乐音量
     */
    fun setMusicVolume(@FloatRange(from = 0.0, to = 1.0) volume:Float)

}
