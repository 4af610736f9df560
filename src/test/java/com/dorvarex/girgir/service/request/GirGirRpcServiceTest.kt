package com.dorvarex.girgir.service.request

import android.os.Looper
import app.axis.AxisServices
import com.dorvarex.girgir.service.IRPCService
import com.girgir.proto.nano.GirgirUser
import com.hydra.ServerStandIn
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import tv.athena.util.AppContextHolder
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A request goes through the app's transport, as the launch sets it up (IRPCService.initService:
 * RPCServiceImpl over the Hydra stand-in, the service layer, GirGirRpcService), to the server
 * stand-in, which answers from the data folder.
 */
@RunWith(RobolectricTestRunner::class)
class GirGirRpcServiceTest {

    private lateinit var dataDir: File

    private class Outcome {
        var users: Array<GirgirUser.RecommendUserInfo>? = null
        var errorCode: Int? = null
        var done = false
    }

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        ServerStandIn.clearReceived()
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IRPCService::class.java)!!.initService()
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    private fun requestRecommendUsers(page: Int): Outcome {
        val outcome = Outcome()
        val request = RpcRequest().also {
            it.functionName = "getRecommendUsers"
            it.serverName = "girgirUser"
            it.reqParam = GirgirUser.GetRecommendUsersReq().apply { this.page = page }
        }
        GirGirRpcService.request(request, object : RequestCallback<GirgirUser.GetRecommendUsersResp> {
            override fun onSuccessResponse(response: GirgirUser.GetRecommendUsersResp) {
                outcome.users = response.users
                outcome.done = true
            }

            override fun onErrorResponse(code: Int, reason: String) {
                outcome.errorCode = code
                outcome.done = true
            }
        })
        val deadline = System.currentTimeMillis() + 5000
        while (!outcome.done && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return outcome
    }

    @Test
    fun answerFromTheDataFolderIsDecoded() {
        File(dataDir, "girgirUser").mkdirs()
        File(dataDir, "girgirUser/getRecommendUsers.json").writeText(
            """{"message": "com.girgir.proto.nano.GirgirUser${'$'}GetRecommendUsersResp",
                "body": {"code": 0, "users": [{"uid": 42, "userInfo": {"uid": 42}}, {"uid": 7}]}}"""
        )

        val outcome = requestRecommendUsers(3)

        assertNull(outcome.errorCode)
        assertEquals(listOf(42L, 7L), outcome.users!!.map { it.uid })
        assertEquals(42L, outcome.users!![0].userInfo.uid)
        val sent = ServerStandIn.received().single()
        assertEquals("girgirUser", sent.serviceName)
        assertEquals("getRecommendUsers", sent.functionName)
        assertEquals(3, GirgirUser.GetRecommendUsersReq.parseFrom(sent.data).page)
        assertNotNull(File(dataDir, "received.jsonl").readText().lines().firstOrNull { "getRecommendUsers" in it })
    }

    @Test
    fun noAnswerInTheDataFolderFailsTheRequest() {
        val outcome = requestRecommendUsers(1)

        assertNull(outcome.users)
        assertEquals(ServerStandIn.NO_ANSWER, outcome.errorCode)
        assertEquals("getRecommendUsers", ServerStandIn.received().single().functionName)
    }
}
