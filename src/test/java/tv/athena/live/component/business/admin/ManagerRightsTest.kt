package tv.athena.live.component.business.admin

import android.os.Looper
import app.axis.AxisServices
import com.hydra.Hydra
import com.hydra.ServerStandIn
import com.yy.liveplatform.proto.nano.LpfChannel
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
import org.robolectric.Shadows.shadowOf
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.live.base.manager.ComponentManagerUtil
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.u536f

/**
 * Manager rights in a room: the room's admin component loads the channel's managers from the
 * server, and only the manager roles (1, 2, 3) of that room count as rights.
 */
@RunWith(RobolectricTestRunner::class)
class ManagerRightsTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("server").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dir.path)
        ServerStandIn.clearReceived()
        AxisServices.getService(ISvcService::class.java)!!.config()
            .setIService(u536f(Hydra.newIRPCServiceInstance()))
            .apply()
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dir.deleteRecursively()
    }

    private fun awaitRequests(count: Int) {
        val deadline = System.currentTimeMillis() + 5000
        while (ServerStandIn.received().size < count && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun onlyManagerRolesOfTheRoomGiveRights() {
        File(dir, "lpfChannel").mkdirs()
        File(dir, "lpfChannel/getChannelManagers.json").writeText(
            """{"message":"com.yy.liveplatform.proto.nano.LpfChannel${'$'}GetChannelManagersResp",
               "body":{"code":0,"channelManagers":[{"userInfo":{"uid":5},"channelRoleV2":1},
                                                    {"userInfo":{"uid":6},"channelRoleV2":9}]}}"""
        )
        val config = ComponentConfig.Builder().adminComponent().build()
        val room = ComponentManagerUtil.createLiveRoomComponentManager("77", 7L, config.components)!!
        val admin = room.getOtherComponentApi(AdminApi::class.java)!!

        admin.getAdminList(77L)
        awaitRequests(1)

        val sent = ServerStandIn.received().last { it.functionName == "getChannelManagers" }
        assertEquals(77L, LpfChannel.GetChannelManagersReq.parseFrom(sent.data).topSid)
        assertTrue(admin.isAdministor(5L, 77L))
        assertFalse(admin.isAdministor(6L, 77L))
        assertFalse(admin.isAdministor(5L, 78L))
    }
}
