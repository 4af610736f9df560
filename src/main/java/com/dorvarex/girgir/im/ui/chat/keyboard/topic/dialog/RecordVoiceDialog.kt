/*
 * A dialog with one text button that records microphone audio with MediaRecorder into an AAC file
 * in the cache directory. The first tap prepares and starts the recorder. The second tap stops and
 * releases it, measures the elapsed seconds, passes the file to the listener and closes the
 * dialog. Whether recorder is null is what tells the two taps apart. onDestroyView releases a
 * recorder that is still running.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog

import android.media.MediaRecorder
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.R
import java.io.File

/** Records a voice topic: a tap starts, a second tap stops and hands on the file and its length in seconds. */
class RecordVoiceDialog : BaseDialog() {

    class RecordResult(val filePath: String, val duration: Int)

    private var onFinished: ((RecordResult) -> Unit)? = null
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L

    fun setOnRecordFinished(listener: (RecordResult) -> Unit) {
        onFinished = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setPadding(48, 48, 48, 48)
            setText(R.string.im_topic_record_start)
            setOnClickListener { if (recorder == null) start(this) else stop() }
        }

    private fun start(button: TextView) {
        val target = File(requireContext().cacheDir, "topic_${System.currentTimeMillis()}.aac")
        val created = MediaRecorder()
        // If any setup step throws, the recorder is released and stays null, so the button keeps
        // offering start.
        recorder = try {
            created.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(target.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            created.release()
            null
        }
        if (recorder == null) return
        file = target
        startedAt = SystemClock.elapsedRealtime()
        button.setText(R.string.im_topic_record_stop)
    }

    private fun stop() {
        try {
            recorder?.stop()
        } catch (e: Exception) {
            file?.delete()
            file = null
        }
        recorder?.release()
        recorder = null
        // Whole seconds, rounded down: 2,900 ms elapsed gives 2.
        val seconds = ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt()
        file?.let { onFinished?.invoke(RecordResult(it.absolutePath, seconds)) }
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        recorder?.release()
        recorder = null
        super.onDestroyView()
    }
}
