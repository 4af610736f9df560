/*
 * Keeps the music volume as a 0–100 percent value in a LiveData and converts it to and from the
 * device's volume steps. setSystemVolume writes the volume out. startVolumeSync reads it in and
 * then re-reads it on every system settings change, for as long as its observer stays registered.
 * observeVolume hands values to a lifecycle-bound block. release undoes the registration, and a
 * later startVolumeSync registers again.
 */
package com.duowan.voice.room.roomlink

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.framework.util.AppManager

/**
 * The room's system music volume in percent of the stream's maximum: set by the room's sound
 * switch, followed while in the room (startVolumeSync) and observed by the more-option panel.
 */
object RoomVolumeManager {
    private val volume = MutableLiveData<Int>()
    private var observer: ContentObserver? = null

    private fun audio(): AudioManager? =
        AppManager.getAppContext()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    private fun percent(stream: Int = AudioManager.STREAM_MUSIC): Int {
        val am = audio() ?: return 0
        val max = am.getStreamMaxVolume(stream)
        // Integer division rounds down, so 7 of 15 steps reads as 46. A missing AudioManager or a
        // maximum of zero or less reads as 0.
        return if (max <= 0) 0 else am.getStreamVolume(stream) * 100 / max
    }

    fun setSystemVolume(stream: Int, percent: Int) {
        val am = audio() ?: return
        // The percent maps back to steps, rounding down: 50% of 15 gives 7, which reads back as
        // 46%. Flag 0 shows no system volume panel. Only the music stream updates the LiveData,
        // and that must happen on the main thread.
        am.setStreamVolume(stream, am.getStreamMaxVolume(stream) * percent / 100, 0)
        if (stream == AudioManager.STREAM_MUSIC) volume.value = percent
    }

    fun observeVolume(owner: LifecycleOwner, block: (Int) -> Unit) {
        volume.observe(owner) { block(it) }
    }

    fun startVolumeSync() {
        volume.value = percent()
        // The value is refreshed on every call, but the observer is registered at most once until
        // release clears it.
        if (observer != null) return
        // A main-looper handler makes onChange run on the main thread, where LiveData.value may be
        // set.
        val o = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                volume.value = percent()
            }
        }
        // With descendants set to true, a change to any system setting under this URI triggers a
        // re-read, not only a change to the volume.
        AppManager.getAppContext()?.contentResolver?.registerContentObserver(Settings.System.CONTENT_URI, true, o)
        observer = o
    }

    fun release() {
        observer?.let { AppManager.getAppContext()?.contentResolver?.unregisterContentObserver(it) }
        observer = null
    }
}
