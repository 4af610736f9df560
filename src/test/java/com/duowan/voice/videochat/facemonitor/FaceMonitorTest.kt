package com.duowan.voice.videochat.facemonitor

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.waitFor
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.VideoChatCallSetup
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.zeus.ThunderManager
import com.girgir.proto.nano.GirgirLiveplay
import com.google.protobuf.nano.MessageNano
import com.thunder.livesdk.video.StandInCamera
import com.thunder.livesdk.video.ThunderPreviewView
import java.time.Duration
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A video call's page holds the face monitor: a woman's own camera films her from the call's start
 * and her face is looked for in its frames; the other side's frames (the media's extra info)
 * carry whether their face shows and whether they were shown the show-your-face tip; frames from
 * anyone else are ignored; a man whose call's other side was tipped is offered the report when the
 * call ends.
 */
@RunWith(RobolectricTestRunner::class)
class FaceMonitorTest {

    @get:Rule
    val call = VideoChatCallSetup()

    @Test
    fun theOtherSidesNoFaceTipMakesTheEndPageOfferTheReport() {
        val activity = call.connectedCall()
        val monitor = DataSourceManager.getDataSource(IFaceMonitorDS::class.java)!!
        // The media engine hands the extra info of the others' frames to the callback the call set.
        val frames = ThunderManager.engine!!.mediaExtraInfoCallback!!
        val noFaceTipped = MessageNano.toByteArray(GirgirLiveplay.FaceDetectResult().apply { hasFace = 0; report = 1 })

        frames.onRecvMediaExtraInfo("7", ByteBuffer.wrap(noFaceTipped), noFaceTipped.size)
        assertFalse(monitor.hasTriggerReport())
        frames.onRecvMediaExtraInfo("42", ByteBuffer.wrap(noFaceTipped), noFaceTipped.size)
        assertEquals(false, monitor.targetHasFaceData.value)
        assertTrue(monitor.hasTriggerReport())

        call.text(R.id.tv_chat_close_link).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single().requireView()
            .findViewById<View>(com.dorvarex.girgir.commonresource.R.id.tv_common_dialog_confirm).performClick()
        assertTrue(waitFor { call.shown(R.id.fl_chat_end) })
        assertTrue(waitFor { activity.supportFragmentManager.fragments.any { it is VideoChatEndReportDialog } })
    }

    @Test
    fun aWomansVideoCallFilmsHerFromItsStartAndTipsHerOnlyWhileNoFaceIsSeen() {
        call.faceMonitorConfig()
        val activity = call.connectedCall(gender = 0)
        // Her own camera's preview shows in the big window.
        assertTrue(activity.findViewById<ViewGroup>(R.id.fl_big).getChildAt(0) is ThunderPreviewView)
        val monitor = DataSourceManager.getDataSource(IFaceMonitorDS::class.java)!!
        val tipShown = { activity.findViewById<View>(R.id.tv_show_face_tips).isShown }

        // Filmed with her face in the picture past the config's 2 s: her face frames count, no tip.
        pass(3)
        assertTrue(monitor.getFemaleFaceCnt() > 0)
        assertFalse(tipShown())
        // She steps out of the picture: 2 s without a face bring the tip.
        StandInCamera.subjectInView = false
        pass(3)
        assertTrue(tipShown())
    }

    /** Lets [seconds] pass on the wall clock (the call's time) and the looper's (the camera's frames) alike. */
    private fun pass(seconds: Long) {
        val end = System.currentTimeMillis() + seconds * 1000
        var last = System.currentTimeMillis()
        while (last < end) {
            Thread.sleep(50)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        }
    }
}
