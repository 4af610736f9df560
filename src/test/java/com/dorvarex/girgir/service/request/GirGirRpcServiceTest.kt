/*
 * Sends getRecommendUsers requests through GirGirRpcService after the RPC service is initialised,
 * and checks both the decoded answer and what ServerStandIn recorded. requestRecommendUsers fills
 * an Outcome from whichever callback fires, then waits for done. The first test registers an
 * answer and expects users 42 and 7, with the nested userInfo decoded. The second registers
 * nothing and expects the NO_ANSWER error code and no users.
 */
package com.dorvarex.girgir.service.request

import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.service.IRPCService
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import com.hydra.ServerStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import tv.athena.util.AppContextHolder
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A request goes through the app's transport, as the launch sets it up (IRPCService.initService:
 * RPCServiceImpl over the Hydra stand-in, the service layer, GirGirRpcService), to the server
 * stand-in, which answers from the data folder.
 */
@RunWith(RobolectricTestRunner::class)
class GirGirRpcServiceTest {

    @get:Rule
    val server = ServerData(connect = false)

    /**
     * Both callbacks set done, so waiting on it covers success and error alike.
     */
    private class Outcome {
        var users: Array<GirgirUser.RecommendUserInfo>? = null
        var errorCode: Int? = null
        var done = false
    }

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IRPCService::class.java)!!.initService()
    }

    private fun requestRecommendUsers(page: Int): Outcome {
        val outcome = Outcome()
        val request = RpcRequest().also {
            it.functionName = "getRecommendUsers"
            it.serverName = "girgirUser"
            // page goes in the request body; the first test parses it back from the recorded data.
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
        waitFor { outcome.done }
        return outcome
    }

    @Test
    fun answerFromTheDataFolderIsDecoded() {
        // Creates the service's folder in the data folder before the answer is registered.
        File(server.dir, "girgirUser").mkdirs()
        server.answer("girgirUser", "getRecommendUsers", GirgirUser.GetRecommendUsersResp::class.java, """{"code": 0, "users": [{"uid": 42, "userInfo": {"uid": 42}}, {"uid": 7}]}""")

        val outcome = requestRecommendUsers(3)

        assertNull(outcome.errorCode)
        assertEquals(listOf(42L, 7L), outcome.users!!.map { it.uid })
        assertEquals(42L, outcome.users!![0].userInfo.uid)
        // single: exactly one request reached ServerStandIn for this call.
        val sent = ServerStandIn.received().single()
        assertEquals("girgirUser", sent.serviceName)
        assertEquals("getRecommendUsers", sent.functionName)
        assertEquals(3, GirgirUser.GetRecommendUsersReq.parseFrom(sent.data).page)
        // Each request is also written to received.jsonl in the data folder, and one line of it
        // must name the function.
        assertNotNull(File(server.dir, "received.jsonl").readText().lines().firstOrNull { "getRecommendUsers" in it })
    }

    @Test
    fun noAnswerInTheDataFolderFailsTheRequest() {
        val outcome = requestRecommendUsers(1)

        assertNull(outcome.users)
        // The error callback gets NO_ANSWER when no answer was registered.
        assertEquals(ServerStandIn.NO_ANSWER, outcome.errorCode)
        assertEquals("getRecommendUsers", ServerStandIn.received().single().functionName)
    }
}
