package com.dorvarex.girgir.voicecard

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.axis.AxisServices
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.AudioRecordResult
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.mediaservice.api.TickCallback
import voice.VoiceInfo

/**
 * The voice card page's recording: it records through IMediaService (at most [RECORD_LIMIT]
 * seconds), plays the clip back, and keeps the clip the user saved.
 */
class VoiceCardViewModel {

    companion object {
        const val RECORD_LIMIT = 60
        private const val RECORD_FILE = "voice_card"
        private const val RECORD_TYPE = 1
    }

    private val mediaService: IMediaService?
        get() = AxisServices.getService(IMediaService::class.java)

    private var recordedSeconds = 0
    private var tempVoiceInfo: VoiceInfo? = null
    private var uploadVoiceInfo: VoiceInfo? = null

    fun startRecord(
        owner: LifecycleOwner,
        onRemainSecondsUpdated: ((Int) -> Unit)?,
        doAfterTimeout: (() -> Unit)?,
        resultCb: (AudioRecordResult) -> Unit,
        permissionHost: FragmentActivity
    ) {
        recordedSeconds = 0
        mediaService?.startAudioRecord(
            permissionHost, RECORD_FILE, RECORD_TYPE, owner, permissionHost, resultCb, null,
            object : TickCallback {
                override fun onTick(second: Int) {
                    recordedSeconds = second
                    onRemainSecondsUpdated?.invoke(RECORD_LIMIT - second)
                }

                override fun isTimeout(isTimeout: Boolean) {
                    if (isTimeout) doAfterTimeout?.invoke()
                }
            },
            RECORD_LIMIT
        )
    }

    /** Ends the recording; a cancelled one is dropped, a kept one becomes the clip to play and save. */
    fun stopRecord(owner: LifecycleOwner, cancelRecord: Boolean) {
        val path = mediaService?.stopAudioRecord(owner).orEmpty()
        tempVoiceInfo = if (cancelRecord || path.isEmpty()) null else VoiceInfo(path, recordedSeconds)
    }

    fun getVoiceDuration(): Int = recordedSeconds

    fun playAudio(owner: LifecycleOwner, listener: AudioPlayStateListener?) {
        val clip = tempVoiceInfo ?: uploadVoiceInfo ?: return
        mediaService?.playAudio(clip.path, owner, listener)
    }

    fun stopPlayAudio(owner: LifecycleOwner) {
        mediaService?.stopAudioPlay(owner)
    }

    /** Keeps the recorded clip as the saved voice card and hands it to [cb]. */
    fun uploadRecord(cb: (VoiceInfo) -> Unit) {
        val clip = tempVoiceInfo ?: return
        uploadVoiceInfo = clip
        tempVoiceInfo = null
        cb(clip)
    }

    fun getTempVoiceInfo(): VoiceInfo? = tempVoiceInfo

    fun getUploadVoiceInfo(): VoiceInfo? = uploadVoiceInfo

    /** A clip recorded and not saved would be lost on leaving. */
    fun hasUnsavedRecord(): Boolean = tempVoiceInfo != null
}
