/*
 * Runs charges through the IPayUIService found by AxisServices, on a FragmentActivity set up per
 * test and destroyed after it. setUp registers the ChargeCurrency answer (order id, pay url and an
 * x-ResCode header of 1), then initialises the pay service. The Alipay test waits for either
 * callback and reads the payChannel of the last recorded order. The WeChat test catches the
 * activity the pay flow starts, builds it from that Intent and expects a failure code. The report
 * test reads Robolectric's log, and the award test posts a push on Sly and looks for its toast
 * text on the screen.
 */
package com.dorvarex.girgir.revenue

import androidx.fragment.app.FragmentActivity
import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.PayType
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.FindYouMission
import com.google.protobuf.nano.MessageNano
import com.lorranex.findyou.wxapi.WXPayEntryActivity
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.ProductInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import com.lorranex.turnover.proto.nano.TurnoverProto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import push.PushMessage
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder

/**
 * A charge as the wallet starts it through the pay service: the business switch's identity check
 * (no steps asked here) lets it on, the order is placed over the turnover protocol, and the Alipay
 * stand-in leaves it unpaid, which the caller hears as a failure; a WeChat pay comes back unpaid
 * through the app's WeChat pay entry. The server's first-charge award push shows its award over the page.
 */
@RunWith(RobolectricTestRunner::class)
class ChargeTest {

    @get:Rule
    val server = ServerData(connect = false)
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh activity, which
     * tearDown runs down to destroy.
     */
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()

    @Before
    fun setUp() {
        // The last argument adds a headers block with x-ResCode 1 to the answer. The same header
        // value accompanies the successful sends in GiftUIServiceTest.
        server.answer("TurnoverSvcYrpcService", "ChargeCurrency", TurnoverProto.ChargeCurrencyResponse::class.java,
            """{"orderId": "order-1", "payUrl": "alipay-order-info"}""", """"headers": {"x-ResCode": "1"}""")
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // Initialised only after the answer is registered and the app context is set.
        AxisServices.getService(IPayUIService::class.java)!!.init()
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
    }

    @Test
    fun wechatChargeComesBackToThePayEntryUnpaid() {
        val activity = screen.get()
        var failCode: Int? = null
        var paid = false
        // All three pay tests charge this same product: id p6, cid 3, amount 6.0.
        val product = ProductInfo().apply { productId = "p6"; cid = 3; srcAmount = 6.0 }
        AxisServices.getService(IPayUIService::class.java)!!.pay(activity, PayType.WECHAT_PAY, product,
            ChargeSource.WALLET_CHARGE, object : IPayCallback<String> {
                override fun onSuccess(result: String?, cb: PayCallBackBean?) { paid = true }
                override fun onFail(code: Int, failReason: String?, cb: PayCallBackBean?) { failCode = code }
                override fun onPayStart() {}
                override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) {}
            })
        // The WeChat flow answers by starting an activity, so the test waits until one is queued,
        // then takes it off the queue.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val answer = shadowOf(activity).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, answer.component?.className)
        // setup() runs the entry activity through its lifecycle with the received Intent. After
        // that, the callback must report a failure and the entry must be finishing.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup()
        // Waiting on either outcome keeps an unexpected success from hanging the test; the asserts
        // then demand the failure.
        waitFor { failCode != null || paid }
        assertFalse(paid)
        assertNotNull(failCode)
        assertTrue(entry.get().isFinishing)
    }

    @Test
    fun chargeIsOrderedAndEndsUnpaid() {
        val activity = screen.get()
        var failCode: Int? = null
        var paid = false
        val product = ProductInfo().apply { productId = "p6"; cid = 3; srcAmount = 6.0 }
        AxisServices.getService(IPayUIService::class.java)!!.pay(activity, PayType.ALI_PAY, product,
            ChargeSource.WALLET_CHARGE, object : IPayCallback<String> {
                override fun onSuccess(result: String?, cb: PayCallBackBean?) { paid = true }
                override fun onFail(code: Int, failReason: String?, cb: PayCallBackBean?) { failCode = code }
                override fun onPayStart() {}
                override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) {}
            })
        waitFor { failCode != null || paid }
        // last() takes the newest ChargeCurrency request. For ALI_PAY its decoded payChannel must
        // read Zfb.
        val order = server.received("ChargeCurrency").last()
        assertEquals("Zfb", TurnoverProto.ChargeCurrencyRequest.parseFrom(order.data).payChannel)
        assertFalse(paid)
        assertNotNull(failCode)
    }

    @Test
    fun wechatChargeFromTheWalletDialogIsTracedWithItsClickArea() {
        val product = ProductInfo().apply { productId = "p6"; cid = 3; srcAmount = 6.0 }
        // No callback is given, since only the report logging is checked, with reportType popup.
        AxisServices.getService(IPayUIService::class.java)!!.pay(screen.get(), PayType.WECHAT_PAY, product,
            ChargeSource.WALLET_CHARGE, null, reportType = "popup")
        // Re-reads the Revenue.Report log on each call and keeps the request-begin messages, so
        // lines logged after the wait also count.
        val begun = { ShadowLog.getLogsForTag("Revenue.Report").map { it.msg }.filter { "event_act_channel_request_begin" in it } }
        assertTrue(waitFor { begun().isNotEmpty() })
        // Every begin line, not just one, must carry click_area=popup. The collected list is the
        // failure message.
        assertTrue(begun().toString(), begun().all { "click_area=popup" in it })
    }

    @Test
    fun firstChargeAwardPushShowsItsDialog() {
        val award = FindYouMission.FirstChargeUniCast().apply { prizeToast = "首充成功，获得钻石x100" }
        // A PushMessage for service findYouMission and name FirstChargeUniCast carries the encoded
        // award. Its prizeToast must then appear among the screen's texts.
        Sly.post(PushMessage(0L, "findYouMission", "FirstChargeUniCast", MessageNano.toByteArray(award)))
        assertTrue(waitFor { "首充成功，获得钻石x100" in Host.texts(screen.get()) })
    }
}
