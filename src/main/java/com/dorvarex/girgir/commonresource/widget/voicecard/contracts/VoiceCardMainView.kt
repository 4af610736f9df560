package com.dorvarex.girgir.commonresource.widget.voicecard.contracts

import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import voice.VoiceInfo

/** What the voice card record view asks of the page that holds it. */
interface VoiceCardMainView {

    fun startRecord(onRemainSecondsUpdated: ((Int) -> Unit)?, doAfterTimeout: (() -> Unit)?)

    fun stopRecord(cancelRecord: Boolean)

    fun getVoiceDuration(): Int

    fun playAudio(listener: AudioPlayStateListener?)

    fun stopPlayAudio()

    fun reRecord()

    fun uploadRecord(cb: (VoiceInfo) -> Unit)

    fun getTempVoiceInfo(): VoiceInfo?

    fun getUploadVoiceInfo(): VoiceInfo?

    fun getLifecycleOwner(): BaseActivity
}
