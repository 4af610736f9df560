/*
 * Runs the group chat's startup and apply page against ServerStandIn, which reads answers from a
 * temporary data folder named by a system property. answer() writes each protobuf response as
 * base64 bytes into <service>/<function>.json. setUp writes the getMyGroups and pending-count
 * answers before initGroupChat, then waits until channel g1 is joined, the apply count is 1 and
 * the count request has been seen. Every test starts from that joined state. tearDown leaves every
 * channel and removes the property and folder, so the next setUp starts clean. The local waitFor
 * polls for at least three seconds of sleep, idling the main looper in 16 ms slices.
 */
package com.norvino.zenlara

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import auth.Account
import auth.UserSession
import com.duowan.voice.family.protocol.FamilyCommonEnums.ApplyStatus
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.dorvarex.girgir.im.IIMChatService
import com.google.protobuf.MessageLite
import com.hydra.ServerStandIn
import com.norvino.zenlara.api.IGroupChatConfigureService
import com.norvino.zenlara.apply.ApplyManagerActivity
import com.norvino.zenlara.chat.ChannelConnectManager
import com.syroren.im.channel.ChannelService
import com.yy.spf.groupchat.client.ClientChat
import java.io.File
import java.nio.file.Files
import java.util.Base64
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The group chat from the start: when the IM session opens it joins the groups the server lists
 * and counts their join requests; its manager agrees to a request on the apply page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupChatJobsTest {
    /**
     * The signed-in user, who is also the owner of g1 in the setUp answer.
     */
    private val me = 4001L
    /**
     * A fresh folder per test, made in setUp and deleted in tearDown.
     */
    private lateinit var dataDir: File

    /**
     * writeText overwrites any earlier answer for the same function; the second test relies on
     * this to change getMyGroups after setUp.
     */
    private fun answer(service: String, func: String, msg: MessageLite) {
        File(dataDir, service).apply { mkdirs() }.resolve("$func.json")
            .writeText("""{"bytes": "${Base64.getEncoder().encodeToString(msg.toByteArray())}"}""")
    }

    /**
     * Returns as soon as done() holds, or gives up after 300 rounds without failing. The tests'
     * own assertions catch a timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
    }

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        // The property is set before any answer file is read, so every request made from here on
        // looks in this test's folder.
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        // Requests recorded by an earlier test are dropped, so lookups in received() see only this
        // test's calls.
        ServerStandIn.clearReceived()
        answer("spfGroupChat", "getMyGroups", ClientChat.GetMyGroupsResp.newBuilder()
            .addGroupList(ClientChat.GroupInfo.newBuilder().setGroupId("g1").setName("Friends").setOwnerUid(me)).build())
        answer("spfGroupChat", "getPendingAuditApplyJoinGroupCount",
            ClientChat.GetPendingAuditApplyJoinGroupCountResp.newBuilder().setCount(1).build())
        tv.athena.util.AppContextHolder.init(RuntimeEnvironment.getApplication())
        // The account and the answer files are in place before initGroupChat, so its first
        // requests find both.
        UserSession.updateAccount(Account.Builder().withUserId(me).build())
        AxisServices.getService(IIMChatService::class.java)!!.initGroupChat()
        // All three conditions must hold together. Waiting only for the join could leave the count
        // request still in flight when a test starts.
        waitFor { ChannelConnectManager.hasJoinedChannel("g1") && applyCount() == 1 &&
            ServerStandIn.received().any { it.functionName == "getPendingAuditApplyJoinGroupCount" } }
    }

    /**
     * Null while the service has no applyNum value yet, which keeps a comparison with 1 false.
     */
    private fun applyCount() =
        AxisServices.getService(IGroupChatConfigureService::class.java)!!.applyNum?.value

    @After
    fun tearDown() {
        // ChannelConnectManager is reached statically, so its joined channels would otherwise
        // carry into the next test.
        ChannelConnectManager.leaveAllChannels()
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    @Test
    fun theImSessionOpeningJoinsTheServersGroups() {
        assertTrue(ChannelService.getInstance().isJoined("g1"))
        assertEquals("g1", ZenlaRaSdk.getCurrentGroupId())
        assertEquals(1, applyCount())
        val countReq = ServerStandIn.received().last { it.functionName == "getPendingAuditApplyJoinGroupCount" }
        // The count request is made for g1, the group joined at startup.
        assertEquals("g1", ClientChat.GetPendingAuditApplyJoinGroupCountReq.parseFrom(countReq.data).baseReq.groupId)
    }

    @Test
    fun aGroupTheServerNoLongerListsIsLeftOnTheNextSync() {
        // Replaces the setUp answer: the server now lists only g2, owned by another user.
        answer("spfGroupChat", "getMyGroups", ClientChat.GetMyGroupsResp.newBuilder()
            .addGroupList(ClientChat.GroupInfo.newBuilder().setGroupId("g2").setOwnerUid(6006)).build())
        ChannelConnectManager.fetchChannelsFromNet()
        // Waits for both the join of g2 and the leave of g1, since one sync does both.
        waitFor { ChannelConnectManager.hasJoinedChannel("g2") && !ChannelConnectManager.hasJoinedChannel("g1") }

        assertEquals(listOf("g2"), ChannelConnectManager.getJoinedChannelIds())
        assertTrue(!ChannelService.getInstance().isJoined("g1"))
        assertTrue(ChannelService.getInstance().isJoined("g2"))
    }

    @Test
    fun theManagerAgreesToAJoinRequest() {
        // A pending request from user 5005 to g1. The nickname Ann is what the first wait looks
        // for.
        val applicant = FamilySvcAggregation.ApplyJoinFamilyInfo.newBuilder()
            .setUserInfo(FamilySvcAggregation.BizUserInfo.newBuilder().setUid(5005).setNickname("Ann").setAge(22))
            .setApplyJoinGroupInfo(FamilySvcAggregation.ApplyJoinGroupInfo.newBuilder()
                .setGroupId("g1").setUid(5005).setAuditStatus(ApplyStatus.PENDING_AUDIT)).build()
        answer("family_biz_aggregation", "getApplyJoinFamilyList",
            FamilySvcAggregation.GetApplyJoinFamilyListResp.newBuilder().addApplyJoinFamilyInfo(applicant).build())
        answer("family_biz_aggregation", "auditApplyJoinFamily",
            FamilySvcAggregation.AuditApplyJoinFamilyResp.newBuilder().setAuditStatus(ApplyStatus.PASSED).build())

        // The page loads its list from the getApplyJoinFamilyList answer written just above.
        val page = Robolectric.buildActivity(ApplyManagerActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerViewApply)
        // findViewById on the list finds the first row's view; there is only one row, since one
        // applicant is listed.
        waitFor { list.findViewById<TextView>(R.id.tvName)?.text == "Ann" }
        val agree = list.findViewById<View>(R.id.ivAgree)
        assertEquals(View.VISIBLE, agree.visibility)

        // The click sends auditApplyJoinFamily, whose answer is PASSED.
        agree.performClick()
        // The status text turning visible marks that the audit answer has been applied to the row.
        waitFor { list.findViewById<TextView>(R.id.tvStatus)?.visibility == View.VISIBLE }

        val audit = ServerStandIn.received().last { it.functionName == "auditApplyJoinFamily" }
        val req = FamilySvcAggregation.AuditApplyJoinFamilyReq.parseFrom(audit.data)
        assertEquals(5005L, req.uid)
        // Action 1 is the value the agree button sends.
        assertEquals(1, req.action)
        assertEquals("g1", req.baseReq.groupId)
        // After the PASSED answer, the row shows its status text and hides the agree button.
        assertEquals("已同意", list.findViewById<TextView>(R.id.tvStatus).text)
        assertEquals(View.GONE, list.findViewById<View>(R.id.ivAgree).visibility)
    }
}
