/*
 * Tests IFollowService against spfRelationshipchain with canned replies. A block accepted with
 * code 0 must set the block status to true and the follow status to false. A follow refused with
 * code 500 must still send its request but leave the status LiveData unset. setUp clears the
 * service cache so each test starts with no known relations.
 */
package com.dorvarex.girgir.profile

import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.profile.api.IFollowService
import com.hydra.ServerStandIn
import com.yy.spf.proto.nano.SpfRelationshipchain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.util.AppContextHolder

/**
 * Follow and block go from IFollowService to service spfRelationshipchain; the relation LiveData
 * changes only when the server accepted the operation.
 */
@RunWith(RobolectricTestRunner::class)
class FollowServiceTest {
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IFollowService::class.java)!!.clearCache()
    }

    /**
     * Builds the reply class from the function name, for example queryRelationStatus becomes
     * SpfRelationshipchain$QueryRelationStatusResp, the nested class's binary name; a function
     * without such a class throws ClassNotFoundException.
     */
    private fun answer(function: String, body: String) = server.answer("spfRelationshipchain", function,
        Class.forName("com.yy.spf.proto.nano.SpfRelationshipchain${'$'}${function.replaceFirstChar { it.uppercase() }}Resp"), body)

    @Test
    fun acceptedBlockSetsTheBlockStatus() {
        answer("queryRelationStatus", """{"code": 0, "following": true, "blocked": false}""")
        answer("operateRelation", """{"code": 0}""")
        val service = AxisServices.getService(IFollowService::class.java)!!

        // Asking for the block status sends the status query, the first request.
        val blocked = service.getBlockStatusData(42L)
        server.awaitRequests(1)
        assertEquals(false, blocked.value)
        // The same status reply fills the follow LiveData with following true.
        assertEquals(true, service.getFollowLiveData(42L).value)

        // The block sends the second request, operateRelation.
        service.blockUser(42L, null)
        server.awaitRequests(2)

        assertEquals(true, blocked.value)
        // A block must also clear following.
        assertEquals(false, service.getFollowLiveData(42L).value)
        val sent = SpfRelationshipchain.OperateRelationReq.parseFrom(server.received("operateRelation").last().data)
        assertEquals(42L, sent.targetUid)
        // op 3 is what a block must send.
        assertEquals(3, sent.op)
    }

    @Test
    fun refusedFollowLeavesTheStatus() {
        answer("operateRelation", """{"code": 500, "message": "no"}""")
        val service = AxisServices.getService(IFollowService::class.java)!!
        // Taken before setFollow so its value can be read after the refused call.
        val follow = service.getFollowStatusData(7L)

        service.setFollow(7L, true)
        server.awaitRequests(1)

        assertTrue(ServerStandIn.received().any { it.functionName == "operateRelation" })
        // A refused operation leaves the value null rather than false.
        assertNull(follow.value)
    }
}
