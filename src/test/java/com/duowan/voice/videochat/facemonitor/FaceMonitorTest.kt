package com.duowan.voice.videochat.facemonitor

import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.base.DataSourceManager
import com.girgir.proto.nano.GirgirLiveplay
import com.google.protobuf.nano.MessageNano
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * In a video call the other side's frames carry whether their face shows and whether they were
 * shown the show-your-face tip; frames from anyone else are ignored.
 */
@RunWith(RobolectricTestRunner::class)
class FaceMonitorTest {

    @After
    fun tearDown() {
        DataSourceManager.destroy()
        DataSourceManager.chatParams = null
    }

    @Test
    fun onlyTheOtherSidesFramesTellWhetherTheirFaceShows() {
        DataSourceManager.chatParams = ChatParams(isCall = true, targetUid = 42L, sid = 1L)
        val monitor = FaceMonitorDataSource()
        DataSourceManager.registerDataSource(IFaceMonitorDS::class.java, monitor)
        val noFaceTipped = MessageNano.toByteArray(GirgirLiveplay.FaceDetectResult().apply { hasFace = 0; report = 1 })
        val face = MessageNano.toByteArray(GirgirLiveplay.FaceDetectResult().apply { hasFace = 1 })

        monitor.onRecvMediaExtraInfo("7", ByteBuffer.wrap(noFaceTipped), noFaceTipped.size)
        assertEquals(null, monitor.targetHasFaceData.value)
        assertFalse(monitor.hasTriggerReport())

        monitor.onRecvMediaExtraInfo("42", ByteBuffer.wrap(noFaceTipped), noFaceTipped.size)
        assertEquals(false, monitor.targetHasFaceData.value)
        assertTrue(monitor.hasTriggerReport())

        monitor.onRecvMediaExtraInfo("42", ByteBuffer.wrap(face), face.size)
        assertEquals(true, monitor.targetHasFaceData.value)
    }
}
