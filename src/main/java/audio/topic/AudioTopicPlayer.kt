/*
 * Plays one audio topic at a time through the media service and mirrors playback in an image
 * animation and a countdown label. playTopic starts playback, and its listener records the topic
 * once prepared and marks playing on each tick. Completion or cancel clears both shared atomic
 * fields and restores the view. stopPlayback and stopAndShowDuration stop the service and reset
 * the same state, and only the latter restores the view.
 */
package audio.topic

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.axis.ServiceHub
import com.girgir.proto.nano.FindYouYrpcNotice
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener as AudioPlayerListener
import java.util.concurrent.atomic.AtomicReference

object AudioTopicPlayer {
    /**
     * Becomes true on the first play tick, so it stays false between prepare and that tick; every
     * stop path resets it.
     */
    private val playingFlag = AtomicReference(false)
    /**
     * Holds the topic from its prepared callback until completion, cancel or a stop call; null
     * means none is tracked.
     */
    private val currentTopic = AtomicReference<FindYouYrpcNotice.AudioTopic?>()

    /**
     * Exposes the live reference itself, so callers can read or replace the tracked topic
     * directly.
     */
    val topicRef: AtomicReference<FindYouYrpcNotice.AudioTopic?>
        get() = currentTopic

    /**
     * Leaves the image and label as they are; stopAndShowDuration also resets them.
     */
    fun stopPlayback(viewLifecycleOwner: LifecycleOwner) {
        playingFlag.getAndSet(false)
        currentTopic.getAndSet(null)
        ServiceHub.AxisServices.getService(IMediaService::class.java)
            ?.stopAudioPlay(viewLifecycleOwner)
    }

    fun playTopic(
        audioTopic: FindYouYrpcNotice.AudioTopic?,
        viewLifecycleOwner: LifecycleOwner,
        imageView: ImageView,
        timeView: TextView
    ) {
        // A null topic returns before any service call, leaving current playback untouched.
        val topic = audioTopic ?: return
        val url = topic.audioTopic ?: ""
        val duration: Int = topic.audioDuration
        ServiceHub.AxisServices.getService(IMediaService::class.java)?.playAudio(url, viewLifecycleOwner,
            object : AudioPlayerListener {
                override fun prepared() {
                    currentTopic.getAndSet(topic)
                    startAnimation(imageView)
                }

                override fun onPlayTick(cur: Int, total: Int) {
                    playingFlag.getAndSet(true)
                    // With duration 30 and cur 12, time is 18 and the label shows 18s; a negative
                    // result keeps the previous text.
                    val time = duration - cur
                    if (time >= 0) {
                        timeView.text = String.format("%ds", time)
                    }
                }

                // Restores the full duration label and the stopped image, exactly as onCancel
                // does.
                override fun onComplete() {
                    timeView.text = String.format("%ds", duration)
                    stopAnimation(imageView)
                    playingFlag.getAndSet(false)
                    currentTopic.getAndSet(null)
                }

                override fun onCancel() {
                    timeView.text = String.format("%ds", duration)
                    stopAnimation(imageView)
                    playingFlag.getAndSet(false)
                    currentTopic.getAndSet(null)
                }
            })
    }

    fun stopAndShowDuration(
        duration: Int,
        viewLifecycleOwner: LifecycleOwner,
        imageView: ImageView,
        timeView: TextView
    ) {
        ServiceHub.AxisServices.getService(IMediaService::class.java)
            ?.stopAudioPlay(viewLifecycleOwner)
        stopAnimation(imageView)
        timeView.text = String.format("%ds", duration)
        playingFlag.getAndSet(false)
        currentTopic.getAndSet(null)
    }

    /**
     * The cast throws if the view does not hold an AnimationDrawable; reloading the resource
     * afterwards gives startAnimation a fresh one.
     */
    private fun stopAnimation(ivPlayer: ImageView) {
        // 这里是动画停止的业务逻辑
        (ivPlayer.drawable as AnimationDrawable).stop()
        ivPlayer.setImageDrawable(null)
        ivPlayer.setImageResource(R.drawable.im_custom_topic_voice_playing_anim)
    }

    /**
     * Same cast as stopAnimation, so the view must already hold the animation drawable.
     */
    private fun startAnimation(ivPlayer: ImageView) {
        // 这里是动画启动的业务逻辑
        (ivPlayer.drawable as AnimationDrawable).start()
    }
}
