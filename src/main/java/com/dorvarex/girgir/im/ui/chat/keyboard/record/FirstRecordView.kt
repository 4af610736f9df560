/*
 * A hold-to-talk button that drives the media service from touch events. A press starts a
 * recording into a new file, and each tick stores the elapsed seconds. A release or the timeout
 * stops the recording and reports the file path and those seconds to callback. A gesture cancelled
 * by the system stops the recording without reporting it. The recording flag is set only when the
 * service reports a successful start, and it keeps finish from stopping or reporting twice.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.record

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.axis.AxisServices
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.mediaservice.api.AudioRecordResult
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.mediaservice.api.TickCallback

/**
 * The hold-to-record button of the first voice message: it records through IMediaService while held
 * (at most [RECORD_LIMIT] seconds); a finished recording goes to callback (its WAV file, seconds).
 */
class FirstRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var callback: ((String?, Int) -> Unit)? = null

    private var seconds = 0
    private var recording = false

    init {
        gravity = Gravity.CENTER
        setPadding(0, 32, 0, 32)
        setText(R.string.im_record_hold_to_talk)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a FragmentActivity context or a media service, the touch is not consumed and
        // nothing is recorded.
        val host = context as? FragmentActivity ?: return false
        val media = AxisServices.getService(IMediaService::class.java) ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The count restarts on each press. It holds the last tick, so a release before
                // the first tick reports 0.
                seconds = 0
                // Each recording its own file: a sent one keeps its path.
                media.startAudioRecord(host, "im_voice_${System.currentTimeMillis()}", RECORD_TYPE, host, host,
                    { recording = it == AudioRecordResult.START_SUC }, null,
                    object : TickCallback {
                        override fun onTick(second: Int) {
                            seconds = second
                        }

                        override fun isTimeout(isTimeout: Boolean) {
                            if (isTimeout) finish(media, host)
                        }
                    }, RECORD_LIMIT)
            }
            MotionEvent.ACTION_UP -> finish(media, host)
            MotionEvent.ACTION_CANCEL -> if (recording) {
                recording = false
                media.stopAudioRecord(host)
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets this view receive the later UP
        // and CANCEL events.
        return true
    }

    private fun finish(media: IMediaService, host: FragmentActivity) {
        if (!recording) return
        recording = false
        // The recording comes back once it is a WAV file.
        media.stopAudioRecord(host) { callback?.invoke(it.filePath, seconds) }
    }

    companion object {
        const val RECORD_LIMIT = 60
        private const val RECORD_TYPE = 1
    }
}
