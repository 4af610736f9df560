/*
 * Before each test, a live-room component manager built from "77" and 7L is set on LiveExitHelper,
 * and it is cleared after the test. The view model's query is expected to carry sid 77 from that
 * manager. broadcast serializes a score and sends it as a BroadcastEvent on SlyBus. The test
 * checks that the LiveData holds the server's 520 first, then follows broadcasts for sid 77 only.
 */
package com.dorvarex.girgir.components

import android.os.Looper
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.commonresource.util.NumberFormatUtil
import com.dorvarex.girgir.components.roomheadercomponent.RoomHeaderViewModel
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.FindYouMission
import com.google.protobuf.nano.MessageNano
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.SlyBus
import tv.athena.live.base.manager.ComponentManagerUtil
import tv.athena.service.api.event.BroadcastEvent

/**
 * The blind-date room header's day score: the server's score of the room the user is in, then
 * each day-score broadcast of that room; a broadcast of another room changes nothing.
 */
@RunWith(RobolectricTestRunner::class)
class RoomHeaderViewModelTest {
    @get:Rule
    val server = ServerData()

    @Before
    fun enterRoom() {
        // RoomHeaderViewModel reads the current room from this manager; without it, the query's
        // sid could not be 77.
        LiveExitHelper.instance.liveRoomComponentManager = ComponentManagerUtil.createLiveRoomComponentManager("77", 7L, emptyList())
    }

    @After
    fun leaveRoom() {
        LiveExitHelper.instance.liveRoomComponentManager = null
    }

    /**
     * Sends a roomDayRankAllScoreBroadcast for room sid with the given score, then idles the main
     * looper so the LiveData holds any update before the caller checks it.
     */
    private fun broadcast(sid: Long, score: Long) {
        val payload = MessageNano.toByteArray(FindYouMission.RoomDayRankAllScoreBroadcast().apply { dayRankAllScore = score })
        SlyBus.sendMessage(BroadcastEvent(0L, 2L, sid, "findYouMission", "roomDayRankAllScoreBroadcast", payload))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theDayScoreIsTheServersThenThisRoomsBroadcasts() {
        server.answer("findYouMission", "queryRoomDayRankAllScore", FindYouMission.QueryRoomDayRankAllScoreResp::class.java,
            """{"code":0,"dayRankAllScore":520}""")
        val score = RoomHeaderViewModel().getDayRankAllScore()
        // Waits for the query to arrive, then for its answer to reach the LiveData.
        server.awaitRequests(1)
        assertTrue(waitFor { score.value == 520L })
        val sent = server.received("queryRoomDayRankAllScore").last()
        assertEquals(77L, FindYouMission.QueryRoomDayRankAllScoreReq.parseFrom(sent.data).sid)

        // A broadcast for room 78 leaves the score at 520; the broadcast for 77 then replaces it
        // with 1314.
        broadcast(78L, 900L)
        assertEquals(520L, score.value)
        broadcast(77L, 1314L)
        assertEquals(1314L, score.value)
    }

    @Test
    fun aLargeDayScoreShowsInShortForm() {
        // The header shows the score through NumberFormatUtil: 17000 is 1.7w, not 1.6w.
        assertEquals("1.7w", NumberFormatUtil.formatNumber(17000L))
    }
}
