package com.dorvarex.girgir.video

import android.os.Looper
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.waitFor
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfActivity
import com.yy.liveplatform.proto.nano.LpfMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.SlyBus
import tv.athena.live.api.activitybar.ActivityBarApi
import tv.athena.live.api.activitybar.bean.BroadcastData
import tv.athena.service.api.event.BroadcastEvent

/**
 * The live platform's activity bar in the living page: built with the room's components, it keeps the
 * activity data the room broadcasts for whoever observes its API (nothing in the app shows the bar itself).
 */
@RunWith(RobolectricTestRunner::class)
class ActivityBarTest {

    @get:Rule
    val room = BlinddateRoomSetup()

    /** A broadcast whose service name is [name], carrying an ActivityWindowListBroadcast. */
    private fun activityBroadcast(name: String, showUrl: String, data: String) {
        SlyBus.sendMessage(BroadcastEvent(0L, 2L, 0L, name, name,
            MessageNano.toByteArray(LpfActivity.ActivityWindowListBroadcast().apply {
                this.showUrl = showUrl
                activityWindowData = data
            })))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theRoomsActivityBroadcastsReachTheActivityBar() {
        room.server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 0}""")
        val (_, living) = room.goLive()
        assertTrue(waitFor { LiveExitHelper.instance().isLiving })
        val heard = mutableListOf<String>()
        LiveExitHelper.instance().getApi(ActivityBarApi::class.java)!!
            .observeBroadcastData(living) { data: BroadcastData -> heard += "${data.url} ${data.data}" }

        // The window list brings its page's URL; a data broadcast only data (the URL is dropped); empty data is kept out.
        activityBroadcast("activityWindowListBroadcast", "https://act/page", """{"rank": 1}""")
        activityBroadcast("activityDataBroadcast", "https://act/other", """{"rank": 2}""")
        activityBroadcast("activityDataBroadcast", "https://act/other", "")
        assertEquals(listOf("https://act/page {\"rank\": 1}", "null {\"rank\": 2}"), heard)
    }
}
