package com.dorvarex.girgir.video

import android.os.Looper
import android.view.View
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.video.living.BlinddateLivingFragment
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.waitFor
import com.google.protobuf.nano.MessageNano
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import com.yy.liveplatform.proto.nano.LpfMedia
import com.yy.liveplatform.proto.nano.LpfUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.SlyBus
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager
import tv.athena.service.api.event.BroadcastEvent
import tv.athena.util.CommonPref

/**
 * A guest's video on the blind-date room's seats: the host lives in its video room 5001, whose mics the server
 * broadcasts; the media engine (the Thunder stand-in) draws a guest seated with video on that seat of the seats'
 * video area, until the guest leaves.
 */
@RunWith(RobolectricTestRunner::class)
class SeatVideoTest {

    @get:Rule
    val room = BlinddateRoomSetup()

    private fun broadcast(vararg mics: LpfLiveroomtemplateV2.LiveInterconnectStreamInfo) {
        SlyBus.sendMessage(BroadcastEvent(0L, 2L, 5001L, "lpfLiveRoomTemplateV2", "liveRoomInfoBroadcastV2",
            MessageNano.toByteArray(LpfLiveroomtemplateV2.LiveRoomInfoV2().apply { interconnectStreamInfos = arrayOf(*mics) })))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Where [view] sits in [area], and its size. */
    private fun placeIn(area: View, view: View): List<Int> {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val origin = IntArray(2).also { area.getLocationInWindow(it) }
        return listOf(at[0] - origin[0], at[1] - origin[1], view.width, view.height)
    }

    @Test
    fun aGuestSeatedWithVideoIsDrawnOnTheirSeatUntilTheyLeave() {
        // The host last went live in a video room, and holds the video channel 5001.
        CommonPref.instance().putInt("key_room_type", SeatListView.videoLive())
        room.channels("""{"sid": 5001, "title": "Evening date", "channelType": 2, "liveBzType": ${SeatListView.videoLive()}}""")
        room.server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 0}""")
        val (_, living: BlinddateLivingFragment) = room.goLive()
        fun seats() = living.view?.findViewById<SeatListView>(R.id.seatListView)
        assertTrue(waitFor { LiveExitHelper.instance().isLiving && seats()?.seatType == SeatListView.videoLive() })
        val seats = seats()!!

        // Guest 7 takes seat 2 with camera and mic (media type 0).
        broadcast(LpfLiveroomtemplateV2.LiveInterconnectStreamInfo().apply {
            user = LpfUser.UserInfo().apply { uid = 7L }
            positionInfo = LpfLiveroomtemplateV2.PositionInfo().apply { position = 2 }
            mediaType = 0
            liveStatus = 1
        })
        assertEquals(7L, seats.seatViewList[1].userInfo?.uid)
        val engine = ThunderHandleManager.getMYYLiveRtcEngine()!!
        val canvas = engine.getRemoteVideoCanvas("7")!!
        assertEquals(2, canvas.mSeatIndex)
        assertSame(seats.videoLayout, canvas.mView.parent)
        // The engine draws seat 2 where the seat is (the seats share a row's width, to a pixel).
        @Suppress("UNCHECKED_CAST")
        val place = (engine.multiVideoViewLayout.mVideoViewPositions as List<VideoPositionWrapper?>).single { it?.index == 2 }!!
        placeIn(seats.videoLayout!!, seats.seatViewList[1]).zip(listOf(place.x, place.y, place.width, place.height))
            .forEach { (seat, drawn) -> assertEquals(seat.toDouble(), drawn.toDouble(), 1.0) }

        // The guest leaves the seat: their video is no longer drawn.
        broadcast()
        assertNull(engine.getRemoteVideoCanvas("7")!!.mView)
    }
}
