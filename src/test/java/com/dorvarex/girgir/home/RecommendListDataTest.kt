package com.dorvarex.girgir.home

import android.os.Looper
import app.axis.AxisServices
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.home.data.source.HomeDataSource
import com.girgir.proto.nano.GirgirUser
import com.hydra.Hydra
import com.hydra.ServerStandIn
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.u536f

/** The recommend list's page of users comes from girgirUser getRecommendPayChatUsers. */
@RunWith(RobolectricTestRunner::class)
class RecommendListDataTest {
    private lateinit var dataDir: File

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        File(dataDir, "girgirUser").mkdirs()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        ServerStandIn.clearReceived()
        AxisServices.getService(ISvcService::class.java)!!.config()
            .setIService(u536f(Hydra.newIRPCServiceInstance()))
            .apply()
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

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
        val deadline = System.currentTimeMillis() + 5000
        while (names == null && failure == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return names to failure
    }

    @Test
    fun pageOfUsersFromTheServer() {
        File(dataDir, "girgirUser/getRecommendPayChatUsers.json").writeText(
            """{"message": "com.girgir.proto.nano.GirgirUser${'$'}GetRecommendPayChatUsersResp", "body": {"code": 0, "userInfos": [{"uid": 7, "nickName": "Ann"}, {"uid": 8, "nickName": "Bea"}]}}"""
        )
        val (names, _) = load(2)
        assertEquals(listOf("Ann", "Bea"), names)
        val sent = ServerStandIn.received().first { it.functionName == "getRecommendPayChatUsers" }
        assertEquals(2, GirgirUser.GetRecommendPayChatUsersReq.parseFrom(sent.data).page)
    }
}
