/*
 * Checks the room's permission module for user 9002. It must send a report of the given type to
 * girgirRcs and read the block status from spfRelationshipchain. After blockOperate it must send a
 * relation operation and flip its blocked LiveData to true. Replies for all three functions are
 * registered first, and the follow service cache is cleared so the status is fetched from the
 * server rather than left over from an earlier test.
 */
package com.dorvarex.girgir.permission

import androidx.fragment.app.FragmentActivity
import app.axis.AxisServices
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.profile.api.IFollowService
import com.girgir.proto.nano.GirgirRcs
import com.hydra.ServerStandIn
import com.yy.spf.proto.nano.SpfRelationshipchain
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The user card's operations on a user, as the room's module that LiveExitHelper hands out. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    @get:Rule
    val server = ServerData()

    @Test
    fun theRoomsPermissionModuleReportsAndBlocksTheUser() {
        server.answer("girgirRcs", "userReport", GirgirRcs.UserReportResp::class.java, """{"code": 0}""")
        server.answer("spfRelationshipchain", "queryRelationStatus", SpfRelationshipchain.QueryRelationStatusResp::class.java,
            """{"code": 0, "following": false, "blocked": false}""")
        server.answer("spfRelationshipchain", "operateRelation", SpfRelationshipchain.OperateRelationResp::class.java, """{"code": 0}""")
        AxisServices.getService(IFollowService::class.java)!!.clearCache()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The module comes from LiveExitHelper, not AxisServices; init(9002) comes first because
        // the report and the block both act on that uid.
        val permission = LiveExitHelper.getInstance().getService(IPermission::class.java)!!

        permission.init(9002L)
        permission.reportOperate(4)
        permission.queryBlockStatus()
        // Two requests by now: the report and the block status query, whose answer leaves blocked
        // false.
        server.awaitRequests(2)
        val report = GirgirRcs.UserReportReq.parseFrom(server.received("userReport").single().data)
        assertEquals(9002L, report.reportUid)
        assertEquals(4, report.type)
        assertEquals(false, permission.getBlocked().value)

        permission.blockOperate(activity)
        // The third request is the relation operation; last() takes it from the full recorded list
        // across all services.
        server.awaitRequests(3)

        assertEquals(9002L, SpfRelationshipchain.OperateRelationReq.parseFrom(ServerStandIn.received().last().data).targetUid)
        assertEquals(true, permission.getBlocked().value)
    }
}
