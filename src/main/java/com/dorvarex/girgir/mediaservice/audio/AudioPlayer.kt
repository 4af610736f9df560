/*
 * Wraps one MediaPlayer that plays a single path at a time, with its own integer state and one
 * listener for progress and lifecycle events. asyncPlay either resumes a paused play of the same
 * path or resets the player and prepares the new path asynchronously. The prepared listener then
 * starts playback and begins a LifecycleHandler loop that reports the position once a second while
 * playing. release frees the MediaPlayer, which is a val, so this instance cannot play again.
 */
package com.dorvarex.girgir.mediaservice.audio

import android.media.MediaPlayer
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.framework.util.lifecycle.LifecycleHandler
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import app.log.LogFacade
import kotlin.math.ceil

/**
 * <p> 音频播放器 </p>
 *
 */
class AudioPlayer {

    companion object {
        private val TAG = "AudioPlayer"
    }

    private val mediaPlayer = MediaPlayer()

    // -1 released, 1 preparing, 2 playing, 3 paused, 4 stopped or completed
    private var state = -1
    private var handler: LifecycleHandler? = null
    private var listener: AudioPlayStateListener? = null
    private var currentPath = ""

    private val progressMessage = 100

    init {
        mediaPlayer.setOnPreparedListener { mediaPlayer ->
            listener?.prepared()
            mediaPlayer.start()
            mediaPlayer.setVolume(1F, 1F)
            state = 2
            handler?.sendEmptyMessage(progressMessage)
        }
        mediaPlayer.setOnCompletionListener { mediaPlayer ->
            listener?.onComplete()
            state = 4
        }
        // Returning true marks the error as handled, so the completion listener is not called for
        // it, and state is left unchanged.
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            LogFacade.info(TAG, "onError:" + mp + " extra:" + extra)
            true
        }
    }

    /**
     * The handler is created only on the first call and stays bound to that first lifecycleOwner.
     */
    fun asyncPlay(lifecycleOwner: LifecycleOwner, path: String, listener: AudioPlayStateListener?, isLooping: Boolean) {
        if (handler == null) {
            handler = object : LifecycleHandler(lifecycleOwner) {
                override fun handleMessage(msg: Message) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying) {
                        // ceil rounds partial seconds up, so a position of 1500 ms and a duration
                        // of 3200 ms report 2 of 4. The loop stops rescheduling once the player is
                        // no longer playing.
                        val cur = ceil(mediaPlayer.currentPosition / 1000f).toInt()
                        val duration = ceil(mediaPlayer.duration / 1000f).toInt()
                        this@AudioPlayer.listener?.onPlayTick(cur, duration)
                        sendEmptyMessageDelayed(progressMessage, 1000)
                    }
                }
            }
        }

        // Playback resumes only when path is non-empty, equals currentPath and state is 3
        // (paused). Any other case restarts from scratch.
        if (TextUtils.isEmpty(path)
            || path != currentPath
            || !isInState(3)
        ) {
            stopPlay()
            // cancel latest path
            if (path != currentPath) {
                // The previous listener is told of the cancel only when the path changes, and only
                // before it is replaced.
                this.listener?.onCancel()
            }
            this.listener = listener
            try {
                mediaPlayer.reset()
                mediaPlayer.setDataSource(path)
                mediaPlayer.prepareAsync()
                mediaPlayer.isLooping = false
                mediaPlayer.isLooping = isLooping
                state = 1
                currentPath = path
            } catch (e: Exception) {
                e.printStackTrace()
                state = 4
                this.listener?.onCancel()
            }
        } else {
            state = 2
            // The handler was assigned above on the first call, so the !! always holds here.
            handler!!.sendEmptyMessage(progressMessage)

            mediaPlayer.start()
            mediaPlayer.setVolume(1F, 1F)
        }
    }

    /**
     * Acts only while the player reports playing, so a preparing or stopped player keeps its
     * state.
     */
    fun pause() {
        if (isPlaying()) {
            mediaPlayer.pause()
            state = 3
        }
    }

    fun stopPlay() {
        if (isPlaying()) {
            mediaPlayer.stop()
            state = 4
        }
    }

    fun release() {
        if (isPlaying()) {
            mediaPlayer.stop()
        }
        listener = null
        mediaPlayer.reset()
        mediaPlayer.release()
        mediaPlayer.setOnCompletionListener(null)
        mediaPlayer.setOnPreparedListener(null)
        handler?.removeCallbacksAndMessages(null)
        handler = null
        state = -1
    }

    fun isPlaying(): Boolean {
        return mediaPlayer.isPlaying
    }

    fun isInState(state: Int): Boolean {
        return getState() == state
    }

    fun getState(): Int {
        return state
    }
}
