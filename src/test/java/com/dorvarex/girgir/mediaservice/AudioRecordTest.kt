/*
 * Drives one recording through the IMediaService that AxisServices returns, from a Robolectric
 * activity that has the record permission, and watches its results, ticks and state. The tick
 * callback appends each reported second and keeps the last timeout flag. The later assertions
 * therefore read whatever the main looper delivered while Robolectric's clock was moved forward.
 */
package com.dorvarex.girgir.mediaservice

import android.Manifest
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.axis.AxisServices
import com.dorvarex.girgir.mediaservice.api.AudioRecordResult
import com.dorvarex.girgir.mediaservice.api.AudioRecordState
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.mediaservice.api.TickCallback
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContextHolder

/** Recording through IMediaService: it starts, counts seconds, stops at its limit and hands back the file. */
@RunWith(RobolectricTestRunner::class)
class AudioRecordTest {

    @Test
    fun recordingCountsSecondsStopsAtItsLimitAndKeepsTheFile() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val service = AxisServices.getService(IMediaService::class.java)!!
        val results = mutableListOf<AudioRecordResult>()
        val ticks = mutableListOf<Int>()
        var timedOut = false

        // The last argument, 3, is the limit that the later assertions treat as seconds. START_SUC
        // must already be in the list when this call returns, before the looper has run.
        service.startAudioRecord(activity, "record_test", 1, activity, activity, { results += it }, null,
            object : TickCallback {
                override fun onTick(second: Int) { ticks += second }
                override fun isTimeout(isTimeout: Boolean) { timedOut = isTimeout }
            }, 3)
        assertEquals(listOf(AudioRecordResult.START_SUC), results)
        assertEquals(AudioRecordState.RECORDING, service.getAudioRecorderState(activity))

        // Moving the paused main looper on by 5 seconds, two past the limit of 3, lets ticks 1, 2
        // and 3 fire. The list must stop at 3 and the state fall back to INITIAL, so a tick past
        // the limit fails the equality check.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertEquals(listOf(1, 2, 3), ticks)
        assertTrue(timedOut)
        assertEquals(AudioRecordState.INITIAL, service.getAudioRecorderState(activity))

        // The recording has already ended at its limit, yet stopping still returns a path. That
        // path must equal MediaStorage's PCM path for the same "record_test" name and point at a
        // file on disk.
        val path = service.stopAudioRecord(activity)
        assertEquals(MediaStorage.getPcmFilePath("record_test"), path)
        assertTrue(File(path).exists())
    }
}
