package com.lorranex.turnover.gift

import clientconfig.ClientConfig
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.waitFor
import com.hydra.Hydra
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.proto.nano.TurnoverProto
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import proto.GetPropSimpleByAppIdRequest
import turnoverinit.TurnoverConfig

/**
 * The gift list as the gift bar asks for it through the turnover gift service: the server's list
 * and details fill the gift cache, and a later cached load gives the same gifts with no server.
 */
@RunWith(RobolectricTestRunner::class)
class GiftListTest {

    @get:Rule
    val server = ServerData(connect = false)
    /**
     * Every one of the three loads asks with this same usedChannel.
     */
    private val channel = 2015

    @Before
    fun setUp() {
        Turnover.initTurnover(
            RuntimeEnvironment.getApplication(), TurnoverConfig(),
            ClientConfig("test", 1.0f, { emptyMap() }), Hydra.hydra()
        )
    }

    /**
     * Registers a body for one function of TurnoverPropSvcYrpcService under the given message
     * type.
     */
    private fun answer(function: String, message: Class<*>, body: String) =
        server.answer("TurnoverPropSvcYrpcService", function, message, body)

    /**
     * Blocks until the callback stores a result. A failure callback throws, and a load that never
     * answers ends at the !! below.
     */
    private fun load(useCache: Boolean): LoadAllGiftResult {
        var result: LoadAllGiftResult? = null
        Turnover.getGiftService().loadAllGift(RuntimeEnvironment.getApplication(),
            LoadAllGiftReq(usedChannel = channel, isUseCache = useCache), object : IGiftCallback<LoadAllGiftResult> {
                override fun onSuccess(r: LoadAllGiftResult) { result = r }
                // Throwing here turns any reported failure into a test failure instead of a
                // timeout.
                override fun onFail(code: Int, message: String?) = throw AssertionError("gift list failed: $code $message")
            })
        waitFor { result != null }
        return result!!
    }

    @Test
    fun serverListFillsTheCacheThatLaterLoadsRead() {
        val list = """[{"propsId": 20, "visible": "true", "version": 1}, {"propsId": 21, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {"staticIcon": "rose.png"},
            "pricingList": [{"currencyAmount": 10, "currencyType": 58}]},
            {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
        // md5Version m1 is the value the second server load is expected to send back.
        answer("GetPropSimpleByAppId", TurnoverProto.GetPropSimpleByAppIdResponse::class.java, """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
        // Details are matched to the list by propsId: 20 is Rose and 21 is Heart, in list order.
        answer("GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")

        val fromServer = load(useCache = false)
        // isUpdate is true for a server load and false for the cached load below.
        assertTrue(fromServer.isUpdate)
        assertEquals(listOf("Rose", "Heart"), fromServer.giftList!!.map { it.name })
        // The first gift's first price, 10 in currency type 58, as written in the details JSON.
        assertEquals(10L, fromServer.giftList!!.first().pricingList.first().currencyAmount)

        // The next server load names the cached list by the md5 the server gave it.
        load(useCache = false)
        // The last GetPropSimpleByAppId request is the one made by the second load.
        val asked = server.received("GetPropSimpleByAppId").last()
        // The md5 field of that request carries the m1 from the first answer.
        assertEquals("m1", GetPropSimpleByAppIdRequest.parseFrom(asked.data).md5)

        // Deleting the service's answer folder removes the server answers, so the gift list can
        // now only come from the cache.
        File(server.dir, "TurnoverPropSvcYrpcService").deleteRecursively()
        val fromCache = load(useCache = true)
        assertFalse(fromCache.isUpdate)
        assertEquals(listOf("Rose", "Heart"), fromCache.giftList!!.map { it.name })
    }
}
