package com.dorvarex.girgir.video

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.home.ConfigManager
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirRcs
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.GirgirMedia
import com.yy.liveplatform.proto.nano.LpfMedia
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The blind-date prepare page from the app's start, fed by the server stand-in: girgir://Preview/detail
 * opens BlinddateActivity with the page; going live checks the title (girgirRcs checkSensitive) and
 * the live permission (lpfMedia checkLivePermission), then hands over to the living page; a living
 * channel held for the chosen live type is joined rather than started again.
 */
@RunWith(RobolectricTestRunner::class)
class BlinddatePrepareTest {

    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        // The app's config is kept for the process: this test's server answers it afresh.
        ConfigManager.configLoaded = false
        server.answer("girgirLivePlay", "getConfigInfos", GirgirLiveplay.GetConfigInfosResp::class.java,
            """{"roomTypes": [${SeatListView.videoLive()}, ${SeatListView.audioLive()}]}""")
        server.answer("lpfMedia", "checkLivePermission", GirgirMedia.CheckLivePermissionResp::class.java,
            """{"result": 1, "extend": ""}""")
    }

    @After
    fun tearDown() {
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        Host.controllers.forEach { runCatching { it.pause().stop().destroy() } }
        Host.controllers.clear()
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    private fun channels(vararg channels: String) =
        server.answer("lpfLiveRoomTemplateV2", "getChannelInfoList", LpfLiveroomtemplateV2.GetChannelListResp::class.java,
            """{"code": 0, "channelInfos": [${channels.joinToString()}]}""")

    private fun sensitive(flagged: Boolean) =
        server.answer("girgirRcs", "checkSensitive", GirgirRcs.CheckSensitiveResp::class.java,
            """{"code": 0, "sensitive": $flagged}""")

    /** The signed-in app opens the prepare page's link; the page has laid out its live type tabs. */
    private fun open(): BlinddateActivity {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        val page = Host.start(Host.launcherIntent("girgir://Preview/detail"))
        assertTrue(page.toString(), page is BlinddateActivity)
        assertTrue(waitFor { server.received("getChannelInfoList").isNotEmpty() && tabs(page).adapter?.count == 2 })
        // The page picks the live type after a moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return page as BlinddateActivity
    }

    private fun tabs(page: android.app.Activity) = page.findViewById<com.dorvarex.girgir.framework.widget.tab.TabContainer>(R.id.tabContainer)

    private fun viewModel(page: BlinddateActivity) = ViewModelProvider(page).get(BlinddateViewModel::class.java)

    @Test
    fun thePrepareLinkOpensThePageAndGoingLiveReachesTheServer() {
        channels()
        sensitive(false)
        val page = open()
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
        channels()
        sensitive(true)
        val page = open()
        page.findViewById<View>(R.id.show_start_broadcast).performClick()

        assertTrue(waitFor { ShadowToast.showedToast(page.getString(R.string.blinddate_title_sensitive_hint)) })
        assertFalse(waitFor(500) { server.received("checkLivePermission").isNotEmpty() })
        assertNull(viewModel(page).fragmentBundleLiveData.value)
    }

    @Test
    fun aLivingChannelOfTheChosenTypeIsJoinedNotStartedAgain() {
        channels(
            """{"sid": 5002, "title": "Video hour", "channelType": 2, "isLiving": true, "liveBzType": ${SeatListView.videoLive()}}""",
            """{"sid": 5001, "sidShort": 51, "title": "Evening date", "channelType": 2, "isLiving": true, "liveBzType": ${SeatListView.audioLive()}}"""
        )
        sensitive(false)
        val page = open()
        // The audio type is chosen, so the audio channel is: its title, no type tabs, "continue".
        assertTrue(waitFor { page.findViewById<TextView>(R.id.et_title).text.toString() == "Evening date" })
        assertEquals(View.GONE, tabs(page).visibility)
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
}
