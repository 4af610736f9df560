package com.dorvarex.girgir.profile

import android.os.Looper
import app.axis.AxisServices
import com.dorvarex.girgir.profile.api.IFollowService
import com.hydra.Hydra
import com.hydra.ServerStandIn
import com.yy.spf.proto.nano.SpfRelationshipchain
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.service.api.ISvcService
import tv.athena.util.AppContextHolder
import tv.athena.service.rpcservice.u536f

/**
 * Follow and block go from IFollowService to service spfRelationshipchain; the relation LiveData
 * changes only when the server accepted the operation.
 */
@RunWith(RobolectricTestRunner::class)
class FollowServiceTest {
    private lateinit var dataDir: File

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        dataDir = Files.createTempDirectory("server-data").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        ServerStandIn.clearReceived()
        AxisServices.getService(ISvcService::class.java)!!.config()
            .setIService(u536f(Hydra.newIRPCServiceInstance()))
            .apply()
        AxisServices.getService(IFollowService::class.java)!!.clearCache()
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    private fun answer(function: String, body: String) {
        File(dataDir, "spfRelationshipchain").mkdirs()
        File(dataDir, "spfRelationshipchain/$function.json").writeText(
            """{"message": "com.yy.spf.proto.nano.SpfRelationshipchain${'$'}${function.replaceFirstChar { it.uppercase() }}Resp", "body": $body}"""
        )
    }

    private fun awaitRequests(count: Int) {
        val deadline = System.currentTimeMillis() + 5000
        while (ServerStandIn.received().size < count && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun acceptedBlockSetsTheBlockStatus() {
        answer("queryRelationStatus", """{"code": 0, "following": true, "blocked": false}""")
        answer("operateRelation", """{"code": 0}""")
        val service = AxisServices.getService(IFollowService::class.java)!!

        val blocked = service.getBlockStatusData(42L)
        awaitRequests(1)
        assertEquals(false, blocked.value)
        assertEquals(true, service.getFollowLiveData(42L).value)

        service.blockUser(42L, null)
        awaitRequests(2)

        assertEquals(true, blocked.value)
        assertEquals(false, service.getFollowLiveData(42L).value)
        val sent = SpfRelationshipchain.OperateRelationReq.parseFrom(ServerStandIn.received().last().data)
        assertEquals(42L, sent.targetUid)
        assertEquals(3, sent.op)
    }

    @Test
    fun refusedFollowLeavesTheStatus() {
        answer("operateRelation", """{"code": 500, "message": "no"}""")
        val service = AxisServices.getService(IFollowService::class.java)!!
        val follow = service.getFollowStatusData(7L)

        service.setFollow(7L, true)
        awaitRequests(1)

        assertTrue(ServerStandIn.received().any { it.functionName == "operateRelation" })
        assertNull(follow.value)
    }
}
