/*
 * Opens GiftBarDialog on a FragmentActivity, and MicUsersAdapter in a RecyclerView, against the
 * prop list, prop details and account answers that setUp registers. The list and details JSON are
 * wrapped with packed(), and the account gives 120 of currency 58, the currency both gifts are
 * priced in. The first test polls the gift grid and the diamond count, presses Send and reads what
 * the send callback got. The second routes channel calls through a Hydra RPC instance, makes the
 * follow operation fail on the server and checks that the follow button stays.
 */
package com.dorvarex.girgir.revenue.gift

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.MicUsersAdapter
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import com.hydra.Hydra
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.proto.nano.TurnoverProto
import com.yy.spf.proto.nano.SpfRelationshipchain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.ChannelServiceImpl
import tv.athena.util.AppContextHolder

/**
 * The gift bar (URI OPEN_GIFT_BAR): it lists the channel's gifts that the turnover gift service
 * gives, the first one chosen, and Send hands the chosen gift and count to the sender.
 */
@RunWith(RobolectricTestRunner::class)
class GiftBarTest {

    @get:Rule
    val server = ServerData(connect = false)
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()

    @Before
    fun setUp() {
        // Two visible props, 20 and 21, both at version 1. Their details below give the names Rose
        // and Heart, priced 10 and 99.
        val list = """[{"propsId": 20, "visible": "true", "version": 1}, {"propsId": 21, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {},
            "pricingList": [{"currencyAmount": 10, "currencyType": 58}]},
            {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
        // The list response carries its payload under compressData and the detail response under
        // compressedData; each holds packed JSON.
        server.answer("TurnoverPropSvcYrpcService", "GetPropSimpleByAppId", TurnoverProto.GetPropSimpleByAppIdResponse::class.java, """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
        server.answer("TurnoverPropSvcYrpcService", "GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")
        server.answer("TurnoverSvcYrpcService", "GetUserAccount", TurnoverProto.GetUserAccountResponse::class.java, """{"uid": 7, "accountList": [{"currencyType": 58, "amount": 120}]}""")
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IPayUIService::class.java)!!.init()
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
    }

    @Test
    fun giftBarListsTheChannelGiftsAndSendsTheChosenOne() {
        val activity = screen.get()
        val receiver = GirgirUser.UserInfo().apply { uid = 7; nickName = "Ann" }
        var sent: Pair<GiftInfo, Int>? = null
        val bar = GiftBarDialog()
        // The bar is configured for receiver 7 on channel 2015. The callback keeps only the gift
        // and the count of its five arguments.
        bar.configure(receiver, 2015, onlyShowToUser = true,
            clickSendCallback = { _, gift, count, _, _ -> sent = gift to count })
        bar.show(activity)

        // Looked up on each call, since the dialog's view and pager page appear only after show.
        val grid = { bar.view?.findViewById<View>(R.id.vp_gift_pop)?.findViewById<RecyclerView>(R.id.rv_gift_page) }
        // Two items means both props were loaded. The assert that follows reports the failure if
        // the wait timed out.
        waitFor { (grid()?.adapter?.itemCount ?: 0) == 2 }
        assertEquals(2, grid()!!.adapter!!.itemCount)
        waitFor { bar.view?.findViewById<TextView>(R.id.tv_diamond_count)?.text?.toString() == "120" }
        assertEquals("120", bar.view!!.findViewById<TextView>(R.id.tv_diamond_count).text.toString())

        bar.view!!.findViewById<View>(R.id.tv_send).performClick()
        // Idling the main looper lets the work posted by the click reach the callback before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        // With nothing picked, the first gift, Rose, goes out with a count of 1.
        assertEquals("Rose", sent!!.first.name)
        assertEquals(1, sent!!.second)
    }

    @Test
    fun aMicUsersFollowTheServerRefusesLeavesTheFollowButton() {
        // ISvcService is reconfigured with a ChannelServiceImpl over a new Hydra RPC instance
        // before the relation answers are registered.
        AxisServices.getService(ISvcService::class.java)!!.config().setIService(ChannelServiceImpl(Hydra.newIRPCServiceInstance())).apply()
        // The relation query answers not following and not blocked, and the button is then
        // expected to show. The follow operation answers code 500.
        server.answer("spfRelationshipchain", "queryRelationStatus", SpfRelationshipchain.QueryRelationStatusResp::class.java, """{"code": 0, "following": false, "blocked": false}""")
        server.answer("spfRelationshipchain", "operateRelation", SpfRelationshipchain.OperateRelationResp::class.java, """{"code": 500, "message": "no"}""")
        // The follow cache is cleared so that a relation remembered from an earlier test cannot
        // decide the button's state.
        AxisServices.getService(IFollowService::class.java)!!.clearCache()
        val activity = screen.get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        val users = MicUsersAdapter(activity, showFollow = true)
        list.adapter = users
        users.setData(listOf(GirgirUser.UserInfo().apply { uid = 7; nickName = "Ann" }))
        // The first row's follow view, or null until the row is laid out.
        val follow = { list.getChildAt(0)?.findViewById<View>(R.id.iv_mic_follow) }
        waitFor { follow()?.visibility == View.VISIBLE }

        follow()!!.performClick()
        waitFor { server.received("operateRelation").isNotEmpty() }
        // The condition never holds, so this only lets 300 ms pass for the refused answer to be
        // handled before the button is checked.
        waitFor(300) { false }
        assertEquals(View.VISIBLE, follow()!!.visibility)
    }
}
