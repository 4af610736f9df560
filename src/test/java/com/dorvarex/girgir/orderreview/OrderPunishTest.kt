/*
 * Drives the report and punish paths end to end under Robolectric. Each test registers canned
 * girgirRcs replies on the server rule, triggers the app through a screen or through the
 * IOrderPunish service, then decodes the recorded request bytes with the matching GirgirRcs
 * parser. It checks both the request fields and what the user sees. The chat test must click
 * through the menu dialog and then the reason dialog before any request goes out. The punish test
 * relies on init() sending the ban query first, and the sensitive-check test registers no reply
 * and expects the failure callback.
 */
package com.dorvarex.girgir.orderreview

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.axis.AxisServices
import auth.Account
import auth.UserSession
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirRcs
import com.syroren.im.HMR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder

/** Reports and punish notices through IOrderPunish (service girgirRcs). */
@RunWith(RobolectricTestRunner::class)
class OrderPunishTest {
    /**
     * A rule with a public getter so JUnit can apply it; every test here reads back the requests
     * it recorded, by function name, through this field.
     */
    @get:Rule
    val server = ServerData()

    /**
     * Looks up a view in the fragment's dialog rather than in its own view; requireDialog throws
     * if no dialog exists yet, so call this only after the looper has run the show.
     */
    private fun <T : View> DialogFragment.find(id: Int): T = requireDialog().findViewById(id)

    @Test
    fun aUserReportedFromTheChatMenuReachesTheServer() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // Account 8001 and HMR opened for the same uid are set before the chat is built, so the
        // chat has a signed-in user; 8002, the chat's peer, is the uid the report must name.
        UserSession.updateAccount(Account.Builder().withUserId(8001L).build())
        HMR.open(8001L, "", null)
        // Registered before any click so the report call finds its answer when it fires.
        server.answer("girgirRcs", "userReport", GirgirRcs.UserReportResp::class.java, """{"code": 0}""")
        // The screen size, as the main page (the chat's way in) reads it when it starts.
        com.dorvarex.girgir.framework.util.ScreenUtils.init(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val chat = Robolectric.buildActivity(ChatActivity::class.java,
            ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), 8002L, ChatFrom.SESSION)).setup().get()

        chat.findViewById<View>(R.id.iv_chat_menu).performClick()
        // Runs the posted work so the menu dialog fragment exists before it is looked up.
        ShadowLooper.idleMainLooper()
        // last() takes the most recently added dialog fragment, which is the menu just opened.
        val menu = chat.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        menu.find<TextView>(R.id.tv_im_confirm_report).performClick()
        ShadowLooper.idleMainLooper()
        // The reason list is a plain dialog rather than a fragment, so it is taken from
        // ShadowDialog.
        val reasons = ShadowDialog.getLatestDialog()
        val fraud = chat.getString(com.jxinsurance.tcqianshou.R.string.permission_dialog_report_fraud)
        // Rows are found by their shown text; single() fails if the fraud reason is missing or
        // appears twice.
        val rows = ArrayList<View>().also { reasons.window!!.decorView.findViewsWithText(it, fraud, View.FIND_VIEWS_WITH_TEXT) }
        rows.single().performClick()
        // Waits for the one report request before decoding it.
        server.awaitRequests(1)

        val sent = GirgirRcs.UserReportReq.parseFrom(server.received("userReport").single().data)
        assertEquals(8002L, sent.reportUid)
        // 3 is the type the fraud row must send.
        assertEquals(3, sent.type)
        // Picking a reason must close the reason dialog.
        assertFalse(reasons.isShowing)
        // The toast may appear only after the answer arrives, so it is polled rather than read at
        // once.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(chat.getString(com.jxinsurance.tcqianshou.R.string.order_punish_report_sent), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPunishNoticeOfTheRoomIsShownAndABanClosesThePublicScreen() {
        // The banned answer is registered before init so the first status query comes back banned.
        server.answer("girgirRcs", "queryBannedStatus", GirgirRcs.QueryBannedStatusResp::class.java, """{"code": 0, "banned": true}""")
        val top = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val punish = AxisServices.getService(IOrderPunish::class.java)!!

        // init() itself sends the ban query; its type field must be the public-screen ban type.
        punish.init()
        server.awaitRequests(1)
        assertEquals(OrderPunishImpl.BAN_TYPE_PUB_SCREEN, GirgirRcs.QueryBannedStatusReq.parseFrom(server.received("queryBannedStatus").single().data).type)
        // A banned answer must turn off public-screen sending.
        assertFalse(punish.canSendPubScreenMsg())

        Sly.post(PunishNoticeEvent("", "You may not join this room"))
        // The notice dialog appears on the top activity asynchronously, hence the wait; single()
        // below then requires exactly one CommonDialog.
        waitFor { top.supportFragmentManager.fragments.any { it is CommonDialog } }
        val notice = top.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        val texts = ArrayList<View>().also { notice.requireView().findViewsWithText(it, "You may not join this room", View.FIND_VIEWS_WITH_TEXT) }
        assertTrue(texts.isNotEmpty())

        // The service outlives this test in the JVM: the ban and the subscription end here.
        Sly.unsubscribe(punish)
        // A second query, answered unbanned; awaitRequests(2) counts both queries, and sending
        // must be allowed again.
        server.answer("girgirRcs", "queryBannedStatus", GirgirRcs.QueryBannedStatusResp::class.java, """{"code": 0, "banned": false}""")
        punish.queryBannedStatus(OrderPunishImpl.BAN_TYPE_PUB_SCREEN, null)
        server.awaitRequests(2)
        assertTrue(punish.canSendPubScreenMsg())
    }

    @Test
    fun aSensitiveCheckTheServerDoesNotAnswerFailsRatherThanPasses() {
        // Both outcomes are recorded so the test can tell a result callback from a failure
        // callback.
        var result: Boolean? = null
        var failed = false
        // No checkSensitive reply is registered, so the call gets no usable answer.
        AxisServices.getService(IOrderPunish::class.java)!!.checkSensitive("title",
            object : com.dorvarex.girgir.commonresource.callback.IDataCallback<Boolean> {
                override fun onDataLoaded(data: Boolean) { result = data }
                override fun onDataNotAvailable(code: Int, msg: String) { failed = true }
            })
        server.awaitRequests(1)
        // Waits for whichever callback comes first.
        waitFor { failed || result != null }

        assertEquals("title", GirgirRcs.CheckSensitiveReq.parseFrom(server.received("checkSensitive").single().data).content)
        // A missing answer must end in the failure callback and never deliver a result.
        assertTrue(failed)
        assertEquals(null, result)
    }
}
