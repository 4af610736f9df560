package com.lorranex.turnover.gift

import android.os.Looper
import clientconfig.ClientConfig
import com.hydra.Hydra
import com.dorvarex.girgir.revenue.answerTurnover
import com.dorvarex.girgir.revenue.drainRequests
import com.dorvarex.girgir.revenue.packed
import com.hydra.ServerStandIn
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import proto.GetPropSimpleByAppIdRequest
import turnoverinit.TurnoverConfig

/**
 * The gift list as the gift bar asks for it through the turnover gift service: the server's list
 * and details fill the gift cache, and a later cached load gives the same gifts with no server.
 */
@RunWith(RobolectricTestRunner::class)
class GiftListTest {

    private lateinit var dataDir: File
    private val channel = 2015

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
        drainRequests()
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    private fun answer(function: String, message: String, body: String) =
        answerTurnover(dataDir, "TurnoverPropSvcYrpcService", function, message, body)

    private fun load(useCache: Boolean): LoadAllGiftResult {
        var result: LoadAllGiftResult? = null
        Turnover.getGiftService().loadAllGift(RuntimeEnvironment.getApplication(),
            LoadAllGiftReq(usedChannel = channel, isUseCache = useCache), object : IGiftCallback<LoadAllGiftResult> {
                override fun onSuccess(r: LoadAllGiftResult) { result = r }
                override fun onFail(code: Int, message: String?) = throw AssertionError("gift list failed: $code $message")
            })
        val deadline = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    @Test
    fun serverListFillsTheCacheThatLaterLoadsRead() {
        val list = """[{"propsId": 20, "visible": "true", "version": 1}, {"propsId": 21, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {"staticIcon": "rose.png"},
            "pricingList": [{"currencyAmount": 10, "currencyType": 58}]},
            {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
        answer("GetPropSimpleByAppId", "GetPropSimpleByAppIdResponse", """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
        answer("GetPropDetailByAppId", "GetPropDetailByAppIdResponse", """{"compressedData": "${packed(details)}"}""")

        val fromServer = load(useCache = false)
        assertTrue(fromServer.isUpdate)
        assertEquals(listOf("Rose", "Heart"), fromServer.giftList!!.map { it.name })
        assertEquals(10L, fromServer.giftList!!.first().pricingList.first().currencyAmount)

        // The next server load names the cached list by the md5 the server gave it.
        load(useCache = false)
        val asked = ServerStandIn.received().last { it.functionName == "GetPropSimpleByAppId" }
        assertEquals("m1", GetPropSimpleByAppIdRequest.parseFrom(asked.data).md5)

        File(dataDir, "TurnoverPropSvcYrpcService").deleteRecursively()
        val fromCache = load(useCache = true)
        assertFalse(fromCache.isUpdate)
        assertEquals(listOf("Rose", "Heart"), fromCache.giftList!!.map { it.name })
    }
}
