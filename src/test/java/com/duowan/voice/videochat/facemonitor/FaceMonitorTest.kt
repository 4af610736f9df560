package com.duowan.voice.videochat.facemonitor

import android.os.Looper
import android.view.View
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.waitFor
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.VideoChatCallSetup
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.zeus.ThunderManager
import com.girgir.proto.nano.GirgirLiveplay
import com.google.protobuf.nano.MessageNano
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
 * A video call's page holds the face monitor: the other side's frames (the media's extra info)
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
}
