package com.dorvarex.girgir.home

import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.home.data.source.HomeDataSource
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import com.hydra.ServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The recommend list's page of users comes from girgirUser getRecommendPayChatUsers. */
@RunWith(RobolectricTestRunner::class)
class RecommendListDataTest {
    @get:Rule
    val server = ServerData()

    /**
     * Returns the nicknames on success or the failure code, with the other half null. Both null
     * means neither callback came before waitFor gave up, since its result is ignored.
     */
    private fun load(page: Int): Pair<List<String>?, Int?> {
        var names: List<String>? = null
        var failure: Int? = null
        HomeDataSource.getRecommendPayChatUsers(page, object : IDataCallback<GirgirUser.GetRecommendPayChatUsersResp> {
            override fun onDataLoaded(data: GirgirUser.GetRecommendPayChatUsersResp) {
                names = data.userInfos.map { it.nickName }
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                failure = code
            }
        })
        // Both callbacks write the captured vars, so the poll ends on success or failure alike.
        waitFor { names != null || failure != null }
        return names to failure
    }

    @Test
    fun pageOfUsersFromTheServer() {
        server.answer("girgirUser", "getRecommendPayChatUsers", GirgirUser.GetRecommendPayChatUsersResp::class.java, """{"code": 0, "userInfos": [{"uid": 7, "nickName": "Ann"}, {"uid": 8, "nickName": "Bea"}]}""")
        val (names, _) = load(2)
        assertEquals(listOf("Ann", "Bea"), names)
        val sent = ServerStandIn.received().first { it.functionName == "getRecommendPayChatUsers" }
        // The recorded request bytes are parsed back, so the page argument 2 is shown to reach the
        // wire unchanged.
        assertEquals(2, GirgirUser.GetRecommendPayChatUsersReq.parseFrom(sent.data).page)
    }
}
