package com.dorvarex.girgir.commonresource.widget.voicecard

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.commonresource.widget.voicecard.contracts.VoiceCardMainView
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.AudioRecordResult
import com.jxinsurance.tcqianshou.R

/**
 * The voice card's record panel: one tap starts a recording, the next ends it; then the clip can
 * be played, recorded again or saved. The page behind it ([VoiceCardMainView]) does the work.
 */
class VoiceCardRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var mainView: VoiceCardMainView? = null
    private var recording = false

    private val tvState = TextView(context)
    private val tvRecord = button(R.string.voice_card_record)
    private val tvPlay = button(R.string.voice_card_play)
    private val tvSave = button(R.string.voice_card_save)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        tvState.setText(R.string.voice_card_hint)
        addView(tvState)
        addView(tvRecord)
        addView(tvPlay)
        addView(tvSave)
        tvRecord.setOnClickListener { if (recording) stop(false) else start() }
        tvPlay.setOnClickListener { mainView?.playAudio(object : AudioPlayStateListener {}) }
        tvSave.setOnClickListener {
            mainView?.uploadRecord { tvState.text = context.getString(R.string.voice_card_saved, it.duration) }
        }
        updateButtons()
    }

    fun setMainView(mainView: VoiceCardMainView) {
        this.mainView = mainView
    }

    /** The answer to a start: only a started recording switches the panel to recording. */
    fun handleRecordResult(result: AudioRecordResult) {
        recording = result == AudioRecordResult.START_SUC
        if (!recording) tvState.setText(R.string.voice_card_hint)
        updateButtons()
    }

    private fun start() {
        mainView?.stopPlayAudio()
        mainView?.startRecord({ remain ->
            tvState.text = context.getString(R.string.voice_card_remain, remain)
        }, { stop(false) })
    }

    private fun stop(cancel: Boolean) {
        mainView?.stopRecord(cancel)
        recording = false
        tvState.text = context.getString(R.string.voice_card_recorded, mainView?.getVoiceDuration() ?: 0)
        updateButtons()
    }

    private fun updateButtons() {
        tvRecord.setText(if (recording) R.string.voice_card_stop else R.string.voice_card_record)
        val hasClip = !recording && mainView?.getTempVoiceInfo() != null
        tvPlay.isEnabled = hasClip
        tvSave.isEnabled = hasClip
    }

    private fun button(text: Int) = TextView(context).apply {
        setText(text)
        setPadding(24, 16, 24, 16)
    }
}
