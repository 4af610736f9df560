/*
 * Runs the quick-gift flow against canned server answers. setUp serves a one-gift list and its
 * detail (prop 30), plus a fixed answer to every send. It then builds the room view model on sid
 * 42, loads the gift list on channel 2012 and hooks the bottom panel's observers, so a true tips
 * signal shows a QuickGiftTipsDialog. The setup waits for the list before it queries quick gifts,
 * and waits for an observed quick gift before any test taps. Each test calls sendQuickGift, finds
 * the dialog through tips() and reads what reached the server through sent().
 */
package com.dorvarex.girgir.revenue.gift

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.axis.AxisServices
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.PreferenceHelper
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.revenui.QuickGiftTipsDialog
import com.dorvarex.girgir.waitFor
import com.jxinsurance.tcqianshou.R
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.proto.nano.TurnoverProto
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
import tv.athena.auth.api.AuthManager
import tv.athena.util.AppContextHolder

/**
 * The blind-date room's quick gift (type 18 of the room's gift list): a tap first shows its tips
 * (QuickGiftTipsDialog, as the room's bottom panel shows it on the tips signal); the tips' send button
 * sends the gift to the server, and "don't ask again" (ticked by default) lets later taps send at once.
 */
@RunWith(RobolectricTestRunner::class)
class QuickGiftTipsTest {

    @get:Rule
    val server = ServerData(connect = false)
    /**
     * The activity is built when the test instance is made, and JUnit makes a new instance for
     * each test, so each test gets its own screen and a view model scoped to it.
     */
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val room = ViewModelProvider(screen.get()).get(BlinddateViewModel::class.java)
    private lateinit var revenue: IRevenue

    @Before
    fun setUp() {
        // One visible prop 30 in the list, and its detail with type 18 priced 1 in currency type
        // 58; both reach the responses in packed form as their compressed fields.
        val list = """[{"propsId": 30, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 30, "name": "Kiss", "type": 18, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 1, "currencyType": 58}]}]"""
        server.answer("TurnoverPropSvcYrpcService", "GetPropSimpleByAppId", TurnoverProto.GetPropSimpleByAppIdResponse::class.java, """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
        server.answer("TurnoverPropSvcYrpcService", "GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")
        // Every ConsumeAndUse request gets the same answer, prop 30 and count 1; the second string
        // adds the x-ResCode header to that answer.
        server.answer("TurnoverSvcYrpcService", "ConsumeAndUse", TurnoverProto.GiftSendResult::class.java,
            """{"propsId": 30, "count": 1}""", """"headers": {"x-ResCode": "1"}""")
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IPayUIService::class.java)!!.init()
        AxisServices.getService(IGiftUIService::class.java)!!.init()
        room.onCreate(screen.get())
        // Sid 42 matches the sid that getGiftList is given below.
        room.getApi(ILiveMidPlatform::class.java)!!.changeMidPlatformSid(42)
        revenue = room.getApi(IRevenue::class.java)!!
        // The room's gift list, as its gift bar loads it.
        var listed = false
        // 2012 is the channel that the first test later expects as usedChannel of the sent
        // request.
        AxisServices.getService(IGiftUIService::class.java)!!.getGiftList(42, 0, 2012, object : IDataCallback<LoadAllGiftResult> {
            override fun onDataLoaded(data: LoadAllGiftResult) { listed = true }
            override fun onDataNotAvailable(code: Int, msg: String) {}
        }, true)
        waitFor { listed }
        // The room's bottom panel: the quick gift's button and its tips.
        var loaded = false
        revenue.queryQuickGifts()
        // loaded turns true only once the observer gets a non-null quick gift.
        revenue.observeQuickGift(screen.get(), Observer { loaded = it != null })
        // Only a true tips signal shows a new dialog; false and null are ignored.
        revenue.observerQuickGiftTips(screen.get(), Observer { if (it == true) QuickGiftTipsDialog().show(screen.get()) })
        waitFor { loaded }
    }

    @After
    fun tearDown() {
        room.release()
        screen.pause().stop().destroy()
    }

    private fun tips(): QuickGiftTipsDialog? {
        // Runs the posted main-looper work first, so a dialog shown by a tap is attached before
        // the fragments are read; singleOrNull gives null both when no tips dialog is present and
        // when more than one is.
        shadowOf(Looper.getMainLooper()).idle()
        return screen.get().supportFragmentManager.fragments.filterIsInstance<QuickGiftTipsDialog>().singleOrNull()
    }

    /**
     * Parses each recorded ConsumeAndUse body in the order received, so the list's size counts the
     * sends.
     */
    private fun sent() = server.received("ConsumeAndUse").map { TurnoverProto.ConsumeRequest.parseFrom(it.data) }

    @Test
    fun firstTapShowsTheTipsWhoseSendReachesTheServer_thenTapsSendAtOnce() {
        revenue.sendQuickGift()
        val dialog = tips()!!
        // While the tips are open, nothing has been sent yet.
        assertTrue(sent().isEmpty())

        dialog.view!!.findViewById<View>(R.id.ll_confirm).performClick()
        assertTrue(waitFor { sent().size == 1 })
        assertEquals(30, sent()[0].propsId)
        assertEquals(2012, sent()[0].usedChannel)
        // After the send, the dialog is no longer among the fragments.
        assertEquals(null, tips())

        // Don't-ask-again was left ticked, so this tap sends straight away and shows no tips.
        revenue.sendQuickGift()
        assertTrue(waitFor { sent().size == 2 })
        assertEquals(null, tips())
    }

    @Test
    fun untickingDontAskAgain_keepsTheTipsBeforeTheNextSend() {
        revenue.sendQuickGift()
        val dialog = tips()!!
        // One click unticks the don't-ask-again row, since it starts ticked.
        dialog.view!!.findViewById<View>(R.id.ll_never_notify).performClick()
        dialog.view!!.findViewById<View>(R.id.ll_confirm).performClick()
        assertTrue(waitFor { sent().size == 1 })
        // The choice is stored per user, under a key ending in the uid; the default is true, so a
        // missing key would fail this check.
        assertEquals(false, PreferenceHelper.getInstance().getBoolean("PREF_QUICK_GIFT_NOTIFY_${AuthManager.getUid()}", true))

        revenue.sendQuickGift()
        assertTrue(tips() != null)
        // The sleep gives any send time to reach the server, so a count still at 1 shows that the
        // tap only opened the tips.
        Thread.sleep(200)
        assertEquals(1, sent().size)
    }
}
