package com.dorvarex.girgir.video

import android.Manifest
import android.view.View
import androidx.fragment.app.DialogFragment
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirRcs
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.GirgirMedia
import com.yy.liveplatform.proto.nano.LpfMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The blind-date prepare page from the app's start, fed by the server stand-in: girgir://Preview/detail
 * opens BlinddateActivity with the page; going live checks the title (girgirRcs checkSensitive) and
 * the live permission (lpfMedia checkLivePermission), then hands over to the living page; a living
 * channel held for the chosen live type is joined rather than started again.
 */
@RunWith(RobolectricTestRunner::class)
class BlinddatePrepareTest {

    @get:Rule
    val room = BlinddateRoomSetup()
    private val server get() = room.server

    private fun viewModel(page: BlinddateActivity) = ViewModelProvider(page).get(BlinddateViewModel::class.java)

    @Test
    fun thePrepareLinkOpensThePageAndGoingLiveReachesTheServer() {
        val page = room.open()
        val title = page.findViewById<TextView>(R.id.et_title)
        title.text = "Friday date"
        page.findViewById<View>(R.id.show_start_broadcast).performClick()

        assertTrue(waitFor { server.received("checkLivePermission").isNotEmpty() })
        assertEquals("Friday date", GirgirRcs.CheckSensitiveReq.parseFrom(server.received("checkSensitive").single().data).content)
        // The audio type, the saved default, is asked for.
        assertEquals(SeatListView.audioLive(),
            GirgirMedia.CheckLivePermissionReq.parseFrom(server.received("checkLivePermission").single().data).liveBzType)
        // The server allowed it: the page hands over to the living page, which starts a new live.
        assertTrue(waitFor { viewModel(page).fragmentBundleLiveData.value != null })
        val living = viewModel(page).fragmentBundleLiveData.value!!
        assertEquals("TAG_LIVING", living.tag)
        assertEquals("Friday date", living.args!!.getString("ROOM_TITLE"))
        assertEquals(SeatListView.audioLive(), living.args!!.getInt("SEAT_TYPE"))
        assertTrue(living.args!!.getBoolean("NEED_START_LIVE"))
    }

    @Test
    fun aSensitiveTitleDoesNotGoLive() {
        room.sensitive(true)
        val page = room.open()
        page.findViewById<View>(R.id.show_start_broadcast).performClick()

        assertTrue(waitFor { ShadowToast.showedToast(page.getString(R.string.blinddate_title_sensitive_hint)) })
        assertFalse(waitFor(500) { server.received("checkLivePermission").isNotEmpty() })
        assertNull(viewModel(page).fragmentBundleLiveData.value)
    }

    @Test
    fun aLivingChannelOfTheChosenTypeIsJoinedNotStartedAgain() {
        room.channels(
            """{"sid": 5002, "title": "Video hour", "channelType": 2, "isLiving": true, "liveBzType": ${SeatListView.videoLive()}}""",
            """{"sid": 5001, "sidShort": 51, "title": "Evening date", "channelType": 2, "isLiving": true, "liveBzType": ${SeatListView.audioLive()}}"""
        )
        val page = room.open()
        // The audio type is chosen, so the audio channel is: its title, no type tabs, "continue".
        assertTrue(waitFor { page.findViewById<TextView>(R.id.et_title).text.toString() == "Evening date" })
        assertEquals(View.GONE, room.tabs(page).visibility)
        assertEquals(page.getString(R.string.blinddate_roomlist_continue_live), page.findViewById<TextView>(R.id.show_start_broadcast).text.toString())
        assertTrue(page.findViewById<View>(R.id.tv_select_channel).isShown)

        // The host renames the living channel: the new title goes to the live under way.
        page.findViewById<TextView>(R.id.et_title).text = "Evening date 2"
        page.findViewById<View>(R.id.show_start_broadcast).performClick()
        assertTrue(waitFor { viewModel(page).fragmentBundleLiveData.value != null && server.received("editLiveInfo").isNotEmpty() })
        val edit = LpfMedia.EditLiveInfoReq.parseFrom(server.received("editLiveInfo").single().data)
        assertEquals(5001L, edit.sid)
        assertEquals("Evening date 2", edit.title)
        val living = viewModel(page).fragmentBundleLiveData.value!!.args!!
        assertEquals(2, living.getInt("CHANNEL_TYPE"))
        assertFalse(living.getBoolean("NEED_START_LIVE"))
        assertEquals(5001L, viewModel(page).id)
    }

    @Test
    fun theVideoTypeWithoutPermissionsAsksForThemFirst() {
        val page = room.open(granted = false)
        // The video type (the server's first): its camera preview needs the permissions a new install lacks.
        room.tabs(page).getChildAt(0).performClick()
        Host.idle()
        val prepare = page.supportFragmentManager.findFragmentByTag("TAG_PREPARE")!!
        val ask = prepare.childFragmentManager.findFragmentByTag("PermissionDialog") as DialogFragment
        assertTrue(ask.requireView().findViewById<View>(R.id.ll_camera).isShown)
        ask.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        Host.idle()
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE),
            shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
    }
}
