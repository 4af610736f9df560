package tv.athena.live.component.business.admin

import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.waitFor
import com.hydra.ServerStandIn
import com.yy.liveplatform.proto.nano.LpfChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.live.base.manager.ComponentManagerUtil

/**
 * Manager rights in a room: the room's admin component loads the channel's managers from the
 * server, and only the manager roles (1, 2, 3) of that room count as rights.
 */
@RunWith(RobolectricTestRunner::class)
class ManagerRightsTest {
    @get:Rule
    val server = ServerData()

    @Test
    fun onlyManagerRolesOfTheRoomGiveRights() {
        // Uid 5 holds role 1 and uid 6 holds role 9; the reply is given as JSON for the nano
        // response type.
        server.answer("lpfChannel", "getChannelManagers", LpfChannel.GetChannelManagersResp::class.java, """{"code":0,"channelManagers":[{"userInfo":{"uid":5},"channelRoleV2":1},
                                                    {"userInfo":{"uid":6},"channelRoleV2":9}]}""")
        val config = ComponentConfig.Builder().adminComponent().build()
        val room = ComponentManagerUtil.createLiveRoomComponentManager("77", 7L, config.components)!!
        val admin = room.getOtherComponentApi(AdminApi::class.java)!!

        admin.getAdminList(77L)
        server.awaitRequests(1)

        val sent = ServerStandIn.received().last { it.functionName == "getChannelManagers" }
        // The request is for the room being asked about, sid 77.
        assertEquals(77L, LpfChannel.GetChannelManagersReq.parseFrom(sent.data).topSid)
        assertTrue(waitFor { admin.isAdministor(5L, 77L) })
        // Role 9 is not a manager role, and uid 5's role counts only in room 77, not in room 78.
        assertFalse(admin.isAdministor(6L, 77L))
        assertFalse(admin.isAdministor(5L, 78L))
    }

    @Test
    fun anotherUserInTheRoomGetsTheManagersLoadedAgain() {
        server.answer("lpfChannel", "getChannelManagers", LpfChannel.GetChannelManagersResp::class.java, """{"code":0,"channelManagers":[{"userInfo":{"uid":5},"channelRoleV2":1}]}""")
        val config = ComponentConfig.Builder().adminComponent().build()
        val room = ComponentManagerUtil.createLiveRoomComponentManager("77", 7L, config.components)!!
        val admin = room.getOtherComponentApi(AdminApi::class.java)!!
        assertTrue(waitFor { admin.isAdministor(5L, 77L) })

        // The room's user becomes uid 8: the old lists are dropped and the room's managers are loaded again.
        room.componentContext.commonViewModel!!.setMyUid(8L)
        assertTrue(waitFor { admin.isAdministor(5L, 77L) })
    }
}
