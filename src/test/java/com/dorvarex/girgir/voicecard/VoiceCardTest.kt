/*
 * Opens the voice card page through the URI router from a plain activity and records a clip whose
 * length is set by the paused main-looper clock. It then checks that back keeps the page open
 * while the clip is unsaved, and that back finishes the page once uploadRecord has written the
 * file.
 */
package com.dorvarex.girgir.voicecard

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The voice card (URI VOICE_CARD): a clip recorded through the media service is not lost by leaving before it is saved. */
@RunWith(RobolectricTestRunner::class)
class VoiceCardTest {

    @Test
    fun anUnsavedClipAsksBeforeLeavingAndASavedOneLeaves() {
        // The recording permission is granted before the page starts, so the page can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(UriServiceImpl().route(from, "girgir://edit/voiceCard"))
        // The router only starts an intent from the first activity; the page is built from that
        // intent.
        val page = Robolectric.buildActivity(VoiceCardActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()

        page.startRecord(null, null)
        // Advancing the looper clock two seconds is what makes getVoiceDuration report 2.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        page.stopRecord(false)
        assertEquals(2, page.getVoiceDuration())
        page.findViewById<View>(R.id.tv_back).performClick()
        assertFalse(page.isFinishing)

        var saved = ""
        // The callback receives the written file; only after it has run does back finish the page.
        page.uploadRecord { saved = it.path }
        assertTrue(File(saved).exists())
        page.findViewById<View>(R.id.tv_back).performClick()
        assertTrue(page.isFinishing)
    }
}
