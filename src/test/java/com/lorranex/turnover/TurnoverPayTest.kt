/*
 * Runs a charge through the initialised Turnover service, then hands the returned order to its
 * Alipay pay method. initTurnover in setUp comes first, since both getService and getAliPay are
 * reached through Turnover. The charge answer is registered with an x-ResCode header of 1. The
 * success callback stores the ProtocolResponse, and that response's orderId, payUrl and expand
 * feed requestPay. Pay results come back through IPayCallback, whose methods record into plain
 * local variables that waitFor polls.
 */
package com.lorranex.turnover

import android.app.Activity
import clientconfig.ClientConfig
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.waitFor
import com.hydra.Hydra
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.IPayMethod
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import com.lorranex.turnover.protocol.IFail
import com.lorranex.turnover.protocol.ISuccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import proto.ChargeCurrencyRequest
import proto.ChargeCurrencyResponse
import protocolresult.FailResult
import protocolresult.ProtocolResponse
import turnoverinit.TurnoverConfig

/**
 * The wallet's turnover calls as the app makes them: Turnover over the RPC channel to the server
 * stand-in, which answers from the data folder, and the Alipay channel, whose stand-in leaves
 * every pay unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class TurnoverPayTest {

    @get:Rule
    val server = ServerData(connect = false)

    @Before
    fun setUp() {
        // A default TurnoverConfig and a ClientConfig whose supplier gives an empty map are what
        // these calls start from.
        Turnover.initTurnover(
            RuntimeEnvironment.getApplication(), TurnoverConfig(),
            ClientConfig("test", 1.0f, { emptyMap() }), Hydra.hydra()
        )
    }

    @Test
    fun chargeOrderedThenLeftUnpaidByTheChannel() {
        // The header's x-ResCode of 1 is what the test later reads back as order.code.
        server.answer("TurnoverSvcYrpcService", "ChargeCurrency", ChargeCurrencyResponse::class.java,
            """{"orderId": "order-1", "payUrl": "alipay-order-info"}""", """"headers": {"x-ResCode": "1"}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Stays null until the success callback fires; the wait below polls it.
        var order: ProtocolResponse<ChargeCurrencyResponse?>? = null
        // Only the trace id is checked on the sent request; the other fields just fill the order.
        Turnover.getService().chargeCurrency("trace-1", "1.0", ChargeCurrencyRequest().apply {
            payChannel = "Zfb"; payMethod = "WapApp"; currencyType = 58; cid = 3; srcAmount = 6.0
        }, object : ISuccess<ChargeCurrencyResponse?> {
            override fun onSuccess(response: ProtocolResponse<ChargeCurrencyResponse?>) {
                order = response
            }
        }, object : IFail {
            // A refused order throws from the fail callback instead of quietly leaving order null.
            override fun onFail(failResult: FailResult, ex: Exception?) = throw AssertionError("order failed: $failResult")
        })
        // waitFor's result is ignored; the !! on the next line fails if no order came back.
        waitFor { order != null }
        assertEquals(1, order!!.code)
        // The order carries the trace id to the server in its extra JSON.
        val sent = server.received("ChargeCurrency").last()
        assertTrue(ChargeCurrencyRequest.parseFrom(sent.data).extraJson.contains("trace-1"))

        var failCode: Int? = null
        var paid = false
        val statuses = mutableListOf<PurchaseStatus>()
        // The order's payUrl, orderId and expand go straight from the charge response into the pay
        // request.
        Turnover.getAliPay().requestPay(activity, 7L, "p6", order!!.message!!.payUrl, false,
            order!!.message!!.orderId, order!!.message!!.expand, object : IPayCallback<PurchaseInfo> {
                override fun onSuccess(result: PurchaseInfo?, cb: PayCallBackBean?) { paid = true }
                override fun onFail(code: Int, failReason: String?, cb: PayCallBackBean?) { failCode = code }
                override fun onPayStart() {}
                override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) { statuses.add(status) }
            })
        // Ends on whichever outcome comes first. A pay that neither succeeds nor fails leaves both
        // values unchanged, and the asserts below then fail.
        waitFor { failCode != null || paid }
        assertFalse(paid)
        assertEquals(IPayMethod.Status.PAY_CANCEL.code, failCode)
        // PAY_PAGE_SUCCESS among the recorded statuses shows that the pay page was reached before
        // the cancel.
        assertTrue(PurchaseStatus.PAY_PAGE_SUCCESS in statuses)
    }
}
