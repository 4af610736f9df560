package com.dorvarex.girgir.video

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.widget.tab.TabContainer
import com.dorvarex.girgir.home.ConfigManager
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.video.living.BlinddateLivingFragment
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirRcs
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.GirgirMedia
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The blind-date room's setup the prepare and living tests share (a rule, holding the server
 * stand-in's [server]): before, the server's answers for the live types and the live permission;
 * [open] signs in as 42 and opens girgir://Preview/detail, [goLive] goes on to the living page;
 * after, the pages and dialogs gone, the room left, no live, no account.
 */
class BlinddateRoomSetup : ExternalResource() {

    val server = ServerData()

    override fun apply(base: Statement, description: Description): Statement =
        server.apply(super.apply(base, description), description)

    override fun before() {
        // The app's config is kept for the process: this test's server answers it afresh.
        ConfigManager.configLoaded = false
        server.answer("girgirLivePlay", "getConfigInfos", GirgirLiveplay.GetConfigInfosResp::class.java,
            """{"roomTypes": [${SeatListView.videoLive()}, ${SeatListView.audioLive()}]}""")
        server.answer("lpfMedia", "checkLivePermission", GirgirMedia.CheckLivePermissionResp::class.java,
            """{"result": 1, "extend": ""}""")
        channels()
        sensitive(false)
    }

    override fun after() {
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        Host.controllers.forEach { runCatching { it.pause().stop().destroy() } }
        Host.controllers.clear()
        LiveExitHelper.instance().leaveRoom()
        LiveExitHelper.instance().isLiving = false
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    /** The host's channels (lpfLiveRoomTemplateV2 getChannelInfoList), none by default. */
    fun channels(vararg channels: String) =
        server.answer("lpfLiveRoomTemplateV2", "getChannelInfoList", LpfLiveroomtemplateV2.GetChannelListResp::class.java,
            """{"code": 0, "channelInfos": [${channels.joinToString()}]}""")

    /** Whether girgirRcs checkSensitive flags the title (not by default). */
    fun sensitive(flagged: Boolean) =
        server.answer("girgirRcs", "checkSensitive", GirgirRcs.CheckSensitiveResp::class.java,
            """{"code": 0, "sensitive": $flagged}""")

    /** The app started, its permissions granted (not, as on a new install, unless [granted]), 42 signed in. */
    fun signIn(granted: Boolean = true) {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
    }

    /** The signed-in app opens the prepare page's link; the page has laid out its live type tabs. */
    fun open(granted: Boolean = true): BlinddateActivity {
        signIn(granted)
        val page = Host.start(Host.launcherIntent("girgir://Preview/detail"))
        assertTrue(page.toString(), page is BlinddateActivity)
        assertTrue(waitFor { server.received("getChannelInfoList").isNotEmpty() && tabs(page).adapter?.count == 2 })
        // The page picks the live type after a moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return page as BlinddateActivity
    }

    fun tabs(page: android.app.Activity): TabContainer = page.findViewById(R.id.tabContainer)

    /** The host goes live from the prepare page with [title]; answers the living page shown. */
    fun goLive(title: String = "Friday date"): Pair<BlinddateActivity, BlinddateLivingFragment> {
        val page = open()
        page.findViewById<TextView>(R.id.et_title).text = title
        page.findViewById<View>(R.id.show_start_broadcast).performClick()
        assertTrue(waitFor { page.supportFragmentManager.findFragmentByTag("TAG_LIVING") is BlinddateLivingFragment })
        return page to page.supportFragmentManager.findFragmentByTag("TAG_LIVING") as BlinddateLivingFragment
    }
}
