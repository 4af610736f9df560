package com.dorvarex.girgir.revenue.gift

import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.waitFor
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.proto.nano.TurnoverProto
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.util.AppContextHolder

/**
 * A channel's gift list through the gift UI service: a refresh asks the server and keeps the list
 * in the gift cache, a plain read answers from the cache alone, and the next refresh names the
 * cached list's md5 and asks the details of changed gifts only. (Each test has its own channel:
 * the cache outlives a test.)
 */
@RunWith(RobolectricTestRunner::class)
class GiftCacheTest {

    @get:Rule
    val server = ServerData(connect = false)

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IPayUIService::class.java)!!.init()
    }

    /** The server lists gift 20 at [roseVersion] and gift 21, under list md5 [md5]. */
    private fun serverLists(roseVersion: Int, md5: String) {
        val list = """[{"propsId": 20, "visible": "true", "version": $roseVersion}, {"propsId": 21, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "version": $roseVersion, "desc": {}, "pricingList": [{"currencyAmount": 10, "currencyType": 58}]},
            {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "version": 1, "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
        server.answer("TurnoverPropSvcYrpcService", "GetPropSimpleByAppId", TurnoverProto.GetPropSimpleByAppIdResponse::class.java, """{"compressData": "${packed(list)}", "md5Version": "$md5"}""")
        server.answer("TurnoverPropSvcYrpcService", "GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")
    }

    /** The names of [channel]'s gifts, from the server when [refresh], else from the cache. */
    private fun load(channel: Int, refresh: Boolean): Set<String> {
        var names: Set<String>? = null
        AxisServices.getService(IGiftUIService::class.java)!!.getGiftList(0, 0, channel, object : IDataCallback<LoadAllGiftResult> {
            override fun onDataLoaded(data: LoadAllGiftResult) {
                names = data.giftList.orEmpty().map { it.name }.toSet()
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                names = emptySet()
            }
        }, refresh)
        waitFor { names != null }
        return names!!
    }

    @Test
    fun cachedListIsServedWithoutAskingTheServer() {
        serverLists(1, "m1")
        assertEquals(setOf("Rose", "Heart"), load(3101, true))
        val asked = server.received("GetPropSimpleByAppId").size
        assertEquals(setOf("Rose", "Heart"), load(3101, false))
        assertEquals(asked, server.received("GetPropSimpleByAppId").size)
    }

    @Test
    fun refreshNamesTheCachedMd5AndAsksOnlyChangedGifts() {
        serverLists(1, "m1")
        load(3102, true)
        serverLists(2, "m2")
        load(3102, true)
        val lists = server.received("GetPropSimpleByAppId").map { TurnoverProto.GetPropSimpleByAppIdRequest.parseFrom(it.data).md5 }
        assertEquals(listOf("", "m1"), lists)
        val details = server.received("GetPropDetailByAppId").map { TurnoverProto.GetPropDetailByAppIdRequest.parseFrom(it.data).propIds.toSet() }
        assertEquals(listOf(setOf(20, 21), setOf(20)), details)
    }
}
