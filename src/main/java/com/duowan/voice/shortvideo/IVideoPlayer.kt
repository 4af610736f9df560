package com.duowan.voice.shortvideo

import android.view.TextureView
import android.view.ViewGroup

/** A short video player: one video at a time, shown in the view it is attached to. */
interface IVideoPlayer {

    /** Playback callbacks; id is the player's id, null once the player is gone. */
    interface ShortVideoPlayerListener {
        fun onLoadingUpdate(id: Int?, progress: Int)

        fun onPlayerError(id: Int?, errorExtra: String?, errorCode: Int, extraCode: Int)

        fun onPlayerFirstVideoFrameShow(id: Int?, duration: Long?, width: Int, height: Int, time: Int)

        fun onPlayerPlayCompletionOneLoop(id: Int?)

        fun onPlayerPlayPositionUpdate(id: Int?, duration: Long?, position: Long)

        fun onPlayerStateUpdate(id: Int?, state: Int, desc: Int)
    }

    fun attachPlayer(parent: ViewGroup, params: ViewGroup.LayoutParams?)

    fun attachPlayer(parent: ViewGroup, width: Int, height: Int)

    fun detachPlayer()

    fun setDataSource(url: String, videoId: Long, proto: Int?)

    fun setVideoUrl(url: String)

    fun setDisplayMode(displayMode: Int)

    fun setLoopTimes(times: Int)

    fun setVolume(volume: Int)

    fun setPlayerListener(listener: ShortVideoPlayerListener?)

    fun start()

    fun pause()

    fun resume()

    fun stop()

    fun seekTo(time: Long)

    fun release()

    fun setPlaying(playing: Boolean)

    fun setPause(pause: Boolean)

    fun setStart(start: Boolean)

    fun isPlaying(): Boolean

    fun isPause(): Boolean

    fun isStart(): Boolean

    fun getVideoWidth(): Int

    fun getVideoHeight(): Int

    fun getPlayerId(): Int

    fun getTextureView(): TextureView?
}
