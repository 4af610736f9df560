package com.lorranex.turnover

import android.app.Activity
import android.os.Looper
import clientconfig.ClientConfig
import com.hydra.Hydra
import com.hydra.ServerStandIn
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.IPayMethod
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import com.lorranex.turnover.protocol.IFail
import com.lorranex.turnover.protocol.ISuccess
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import proto.ChargeCurrencyRequest
import proto.ChargeCurrencyResponse
import proto.GetUserAccountRequest
import proto.GetUserAccountResponse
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

    private lateinit var dataDir: File

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        Turnover.initTurnover(
            RuntimeEnvironment.getApplication(), TurnoverConfig(),
            ClientConfig("test", 1.0f, { emptyMap() }), Hydra.hydra()
        )
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    private fun answer(function: String, json: String) {
        File(dataDir, "TurnoverSvcYrpcService").apply { mkdirs() }.resolve("$function.json").writeText(json)
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun balanceComesFromTheAccountAnswer() {
        answer("GetUserAccount", """{"message": "com.lorranex.turnover.proto.nano.TurnoverProto${'$'}GetUserAccountResponse",
            "body": {"uid": 7, "accountList": [{"currencyType": 59, "amount": 5}, {"currencyType": 58, "amount": 120}]}}""")
        var account: GetUserAccountResponse? = null
        Turnover.getService().getUserAccount(GetUserAccountRequest().apply { usedChannel = 2012 },
            object : ISuccess<GetUserAccountResponse?> {
                override fun onSuccess(response: ProtocolResponse<GetUserAccountResponse?>) {
                    account = response.message
                }
            }, null)
        waitFor { account != null }
        assertEquals(120L, account!!.accountList.first { it.currencyType == 58 }.amount)
    }

    @Test
    fun chargeOrderedThenLeftUnpaidByTheChannel() {
        answer("ChargeCurrency", """{"message": "com.lorranex.turnover.proto.nano.TurnoverProto${'$'}ChargeCurrencyResponse",
            "body": {"orderId": "order-1", "payUrl": "alipay-order-info"}, "headers": {"x-ResCode": "1"}}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var order: ProtocolResponse<ChargeCurrencyResponse?>? = null
        Turnover.getService().chargeCurrency("trace-1", "1.0", ChargeCurrencyRequest().apply {
            payChannel = "Zfb"; payMethod = "WapApp"; currencyType = 58; cid = 3; srcAmount = 6.0
        }, object : ISuccess<ChargeCurrencyResponse?> {
            override fun onSuccess(response: ProtocolResponse<ChargeCurrencyResponse?>) {
                order = response
            }
        }, object : IFail {
            override fun onFail(failResult: FailResult, ex: Exception?) = throw AssertionError("order failed: $failResult")
        })
        waitFor { order != null }
        assertEquals(1, order!!.code)
        // The order carries the trace id to the server in its extra JSON.
        val sent = ServerStandIn.received().last { it.functionName == "ChargeCurrency" }
        assertTrue(ChargeCurrencyRequest.parseFrom(sent.data).extraJson.contains("trace-1"))

        var failCode: Int? = null
        var paid = false
        val statuses = mutableListOf<PurchaseStatus>()
        Turnover.getAliPay().requestPay(activity, 7L, "p6", order!!.message!!.payUrl, false,
            order!!.message!!.orderId, order!!.message!!.expand, object : IPayCallback<PurchaseInfo> {
                override fun onSuccess(result: PurchaseInfo?, cb: PayCallBackBean?) { paid = true }
                override fun onFail(code: Int, failReason: String?, cb: PayCallBackBean?) { failCode = code }
                override fun onPayStart() {}
                override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) { statuses.add(status) }
            })
        waitFor { failCode != null || paid }
        assertFalse(paid)
        assertEquals(IPayMethod.Status.PAY_CANCEL.code, failCode)
        assertTrue(PurchaseStatus.PAY_PAGE_SUCCESS in statuses)
    }
}
