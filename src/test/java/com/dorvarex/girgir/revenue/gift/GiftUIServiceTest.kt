/*
 * Opens gift panels through IGiftUIService, both for a single IM receiver and for family chat 42,
 * on a FragmentActivity rebuilt for each test. setUp answers the prop list and details for gifts
 * 20 and 21. Each test adds the consume answer it needs, and the x-ResCode header in that answer
 * picks success or failure. The helpers wait for both gifts to reach the grid before pressing
 * Send. The tests then decode the recorded consume request, or read the panel's views after idling
 * the main looper and switching pager tabs.
 */
package com.dorvarex.girgir.revenue.gift

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import com.lorranex.turnover.proto.nano.TurnoverProto
import com.norvino.zenlara.bean.FamilyMemberBean
import familygroup.MemberSelectEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder

/**
 * The gift panels as the IM and family chats open them, through the gift UI service that the
 * locator builds: Send consumes the chosen gift over the turnover protocol, and the chat hears the
 * status (0 sent, else the server's code; -3 is a balance too small, which no pay stand-in settles).
 * A free gift keeps its count locked at 1 on the gift tab, also after a visit to the backpack.
 */
@RunWith(RobolectricTestRunner::class)
class GiftUIServiceTest {

    @get:Rule
    val server = ServerData(connect = false)
    /**
     * JUnit creates a new test instance per test, so each test gets a fresh activity, which
     * tearDown destroys.
     */
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()

    @Before
    fun setUp() {
        val list = """[{"propsId": 20, "visible": "true", "version": 1}, {"propsId": 21, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 10, "currencyType": 58}]},
            {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
        server.answer("TurnoverPropSvcYrpcService", "GetPropSimpleByAppId", TurnoverProto.GetPropSimpleByAppIdResponse::class.java, """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
        server.answer("TurnoverPropSvcYrpcService", "GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IPayUIService::class.java)!!.init()
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
    }

    /** Waits for the panel's two gifts and presses Send. */
    private fun sendFirstGift(panel: BaseDialog) {
        // Looked up anew on each poll, because the panel view and its pager page appear some time
        // after show.
        val grid = { panel.view?.findViewById<View>(R.id.vp_gift_pop)?.findViewById<RecyclerView>(R.id.rv_gift_page) }
        waitFor { (grid()?.adapter?.itemCount ?: 0) == 2 }
        // Presses Send with the first gift still chosen; callers wait for the outcome themselves.
        panel.view!!.findViewById<View>(R.id.tv_send).performClick()
    }

    /** Opens the chat gift panel for user 7, sends the first gift and gives the status the chat heard. */
    private fun sendFromChatPanel(resCode: String): Int? {
        // Only the x-ResCode header differs between cases: header 1 yields status 0, and header -3
        // comes back as -3.
        server.answer("TurnoverSvcYrpcService", "ConsumeAndUse", TurnoverProto.GiftSendResult::class.java,
            """{"propsId": 20, "count": 1}""", """"headers": {"x-ResCode": "$resCode"}""")
        val activity = screen.get()
        var status: Int? = null
        AxisServices.getService(IGiftUIService::class.java)!!.showGiftInIM(activity,
            GirgirUser.UserInfo().apply { uid = 7; nickName = "Ann" }, false, 0) { _, _, _, _, s -> status = s }
        // Idling lets the panel's fragment be added before the fragment manager is searched.
        // single() fails unless exactly one GiftBarDialog is open.
        shadowOf(Looper.getMainLooper()).idle()
        sendFirstGift(activity.supportFragmentManager.fragments.filterIsInstance<GiftBarDialog>().single())
        waitFor { status != null }
        return status
    }

    @Test
    fun chatPanelSendsTheChosenGiftToTheServer() {
        assertEquals(0, sendFromChatPanel("1"))
        val request = TurnoverProto.ConsumeRequest.parseFrom(server.received("ConsumeAndUse").last().data)
        assertEquals(20, request.propsId)
        assertEquals(1, request.count)
        assertEquals(7L, request.recvUid)
        // Gift 20, count 1, to user 7 on channel 2015.
        assertEquals(2015, request.usedChannel)
    }

    @Test
    fun sendWithTooFewDiamondsFailsAndChargesNothing() {
        assertEquals(-3, sendFromChatPanel("-3"))
        // A balance that is too small must not lead to any ChargeCurrency order.
        assertTrue(server.received("ChargeCurrency").isEmpty())
    }

    @Test
    fun familyPanelSendsTheGiftToThePickedMembers() {
        server.answer("TurnoverSvcYrpcService", "ConsumeAndUseMultiple", TurnoverProto.ConsumeAndUseMultipleResponse::class.java,
            "{}", """"headers": {"x-ResCode": "1"}""")
        // Cast to BaseDialog so the test can show it on the activity and reach its view.
        val panel = AxisServices.getService(IGiftUIService::class.java)!!.getFamilyGiftFragment("42") as BaseDialog
        panel.show(screen.get())
        shadowOf(Looper.getMainLooper()).idle()
        // Sly.send delivers the picked members, uids 7 and 8, who must appear in the request's
        // target users in that order.
        Sly.send(MemberSelectEvent(listOf(FamilyMemberBean(7, "Ann", "", 0, ""), FamilyMemberBean(8, "Bob", "", 0, ""))))
        sendFirstGift(panel)
        waitFor { server.received("ConsumeAndUseMultiple").isNotEmpty() }
        val request = TurnoverProto.ConsumeAndUseMultipleRequest.parseFrom(server.received("ConsumeAndUseMultiple").last().data)
        assertEquals(listOf(7L, 8L), request.targetUsers.map { it.uid })
        assertEquals(20, request.propsId)
        // The family panel consumes on channel 2069, where the IM panel uses 2015.
        assertEquals(2069, request.usedChannel)
    }

    @Test
    fun familyPanelBackOnTheGiftTabKeepsAFreeGiftsCountLocked() {
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 0, "currencyType": 58}]},
            {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
        // Replaces setUp's details answer with one that prices gift 20 at 0, so the first gift,
        // chosen by default, is free.
        server.answer("TurnoverPropSvcYrpcService", "GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")
        val panel = AxisServices.getService(IGiftUIService::class.java)!!.getFamilyGiftFragment("42") as BaseDialog
        panel.show(screen.get())
        shadowOf(Looper.getMainLooper()).idle()
        val count = { panel.view!!.findViewById<View>(R.id.ll_send_count) }
        // A disabled count control is how the lock shows; the wait covers the time the details
        // answer takes to load.
        assertTrue("the free gift locks the count", waitFor { count().isEnabled == false })
        // To the backpack and back to the gifts, where the free gift is chosen again.
        val pager = panel.view!!.findViewById<ViewPager>(R.id.vp_gift_pop)
        // Page 1 is the backpack and page 0 the gift tab. Each switch is followed by idling, so
        // its selection work runs before the final check.
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        pager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, count().isEnabled)
    }

    @Test
    fun familyPanelWithNoFixedTargetShowsItsTargetPicker() {
        val panel = AxisServices.getService(IGiftUIService::class.java)!!.getFamilyGiftFragment("42") as BaseDialog
        panel.show(screen.get())
        shadowOf(Looper.getMainLooper()).idle()
        // With no member fixed as the target, the rl_top view must be visible.
        assertEquals(View.VISIBLE, panel.view!!.findViewById<View>(R.id.rl_top).visibility)
    }
}
