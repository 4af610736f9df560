package com.norvino.zenlara.detail

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import auth.Account
import auth.UserSession
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.waitFor
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.google.protobuf.MessageLite
import com.norvino.zenlara.R
import com.norvino.zenlara.chat.ChannelConnectManager
import com.yy.spf.groupchat.client.ClientChat
import com.yy.spf.groupchat.common.CommonEnums
import java.io.File
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A group's detail page opened by its girgir://gotoGroupChatDetail link; a visitor applies to join from it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupDetailTest {
    @get:Rule
    val server = ServerData(connect = false)

    /**
     * Writes the reply for one service function to <dir>/<service>/<func>.json, with the message's
     * protobuf bytes in Base64 under "bytes". For example, answer("spfGroupChat",
     * "applyJoinGroup", resp) writes spfGroupChat/applyJoinGroup.json. Writing the same pair again
     * replaces the file.
     */
    private fun answer(service: String, func: String, msg: MessageLite) {
        File(server.dir, service).apply { mkdirs() }.resolve("$func.json")
            .writeText("""{"bytes": "${Base64.getEncoder().encodeToString(msg.toByteArray())}"}""")
    }

    /**
     * Builds one member whose uid is set in both the user info and the group info; role is the
     * group role id, and these tests use 0 and 3.
     */
    private fun member(uid: Long, name: String, role: Int) = FamilySvcAggregation.FamilyMemberInfo.newBuilder()
        .setUserInfo(FamilySvcAggregation.BizUserInfo.newBuilder().setUid(uid).setNickname(name))
        .setGroupUserInfo(FamilySvcAggregation.GroupUserInfo.newBuilder().setUid(uid).setRoleId(role)).build()

    @Before
    fun setUp() {
        tv.athena.util.AppContextHolder.init(RuntimeEnvironment.getApplication())
        // User 4101 is neither member 7001 nor member 7002 below, so the page treats the user as a
        // visitor who may apply.
        UserSession.updateAccount(Account.Builder().withUserId(4101L).build())
        // Group g7 has rank 3 and a user count of 2; the first test reads these values back from
        // the page.
        answer("family_biz_aggregation", "getFamilyInfo", FamilySvcAggregation.GetFamilyInfoResp.newBuilder()
            .setFamilyInfo(FamilySvcAggregation.FamilyInfo.newBuilder()
                .setGroupInfo(FamilySvcAggregation.FamilyGroupInfo.newBuilder().setGroupId("g7").setName("Night Owls")
                    .setIntro("We talk at night"))
                .setFamilyBizInfo(FamilySvcAggregation.FamilyBizInfo.newBuilder().setRank(3))
                .setGroupUserStatistic(FamilySvcAggregation.GroupUserStatistic.newBuilder().setUserCount(2))).build())
        // The reply lists Bea (role 0) before Ola (role 3), yet the first test expects Ola in the
        // first row, so the order on screen is not the reply's order.
        answer("family_biz_aggregation", "getFamilyMemberList", FamilySvcAggregation.GetFamilyMemberListResp.newBuilder()
            .addFamilyMemberInfo(member(7001, "Bea", 0)).addFamilyMemberInfo(member(7002, "Ola", 3)).build())
        AxisServices.getService(IIMChatService::class.java)!!.initGroupChat()
    }

    @After
    fun tearDown() {
        ChannelConnectManager.leaveAllChannels()
    }

    /**
     * Routes the link from a bare activity and asserts that the router took it. It then builds the
     * detail page from the intent the router started, so the page gets the same extras a real link
     * would give it.
     */
    private fun openByLink(groupId: String): GroupDetailActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(UriServiceImpl().route(from, "girgir://gotoGroupChatDetail?groupId=$groupId"))
        return Robolectric.buildActivity(GroupDetailActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    private fun text(page: Activity, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun aGroupsDetailOpensByItsLink() {
        val page = openByLink("g7")
        val members = page.findViewById<RecyclerView>(R.id.rvMembers)
        // The page loads its data asynchronously, so the test waits until the name, both member
        // rows and the join label are shown before asserting anything.
        waitFor { text(page, R.id.tvGroupName) == "Night Owls" && members.childCount == 2 && text(page, R.id.tvInvite) == "加入" }

        assertEquals("Night Owls", text(page, R.id.tvDynamicDetailTitle))
        assertEquals("We talk at night", text(page, R.id.tvGroupIntro))
        assertEquals(page.getString(R.string.groupchat_family_rank, 3), text(page, R.id.rankView))
        assertEquals(page.getString(R.string.groupchat_member_count, 2), text(page, R.id.tvMemberCount))
        // The owner first, with the role's name; a plain member shows none.
        assertEquals("Ola", members.getChildAt(0).findViewById<TextView>(R.id.tvMemberName).text)
        assertEquals("族长", members.getChildAt(0).findViewById<TextView>(R.id.tvMemberRole).text)
        assertEquals(View.GONE, members.getChildAt(1).findViewById<View>(R.id.tvMemberRole).visibility)
        // Not the user's group: no settings, and the user may apply.
        assertEquals(View.GONE, page.findViewById<View>(R.id.ivSetting).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tvInvite).visibility)
        // The groupId from the link must reach the baseReq of the getFamilyInfo request.
        val req = server.received("getFamilyInfo").last()
        assertEquals("g7", FamilySvcAggregation.GetFamilyInfoReq.parseFrom(req.data).baseReq.groupId)
    }

    @Test
    fun anApplicationThatPassesAtOnceTurnsJoinIntoInvite() {
        // An AUTO_PASSED reply for uid 4101 in g7, so the application takes effect without review.
        answer("spfGroupChat", "applyJoinGroup", ClientChat.ApplyJoinGroupResp.newBuilder()
            .setApplyJoinGroupInfo(ClientChat.ApplyJoinGroupInfo.newBuilder().setGroupId("g7").setUid(4101)
                .setAuditStatus(CommonEnums.ApplyJoinGroupAuditStatus.AUTO_PASSED)).build())
        val page = openByLink("g7")
        waitFor { text(page, R.id.tvInvite) == "加入" }

        page.findViewById<View>(R.id.tvInvite).performClick()
        waitFor { text(page, R.id.tvInvite) == "邀请" }

        assertEquals("邀请", text(page, R.id.tvInvite))
        val req = ClientChat.ApplyJoinGroupReq.parseFrom(server.received("applyJoinGroup").single().data)
        assertEquals("g7", req.baseReq.groupId)
        // The page was opened by a link that names no inviter, so the request carries inviterUid
        // 0.
        assertEquals(0L, req.inviterUid)
    }

    @Test
    fun aPendingApplicationShowsAsApplied() {
        // A PENDING_AUDIT status for g7; the page is expected to show it on load as the applied
        // label.
        answer("spfGroupChat", "getApplyJoinGroupStatus", ClientChat.GetApplyJoinGroupStatusResp.newBuilder()
            .setApplyJoinGroupInfo(ClientChat.ApplyJoinGroupInfo.newBuilder().setGroupId("g7")
                .setAuditStatus(CommonEnums.ApplyJoinGroupAuditStatus.PENDING_AUDIT)).build())
        val page = openByLink("g7")
        waitFor { text(page, R.id.tvInvite) == "已申请" }

        assertEquals("已申请", text(page, R.id.tvInvite))
        page.findViewById<View>(R.id.tvInvite).performClick()
        // Gives the click a short, bounded wait for an applyJoinGroup request. The result is
        // ignored, and the next line requires that no request was sent.
        waitFor(300) { server.received("applyJoinGroup").isNotEmpty() }
        assertTrue(server.received("applyJoinGroup").isEmpty())
    }

    @Test
    fun theEditPageLeavesFieldsWithNoPendingValueEditable() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views exist before waitFor polls them.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, GroupEditFragment().apply {
            arguments = Bundle().apply { putString(GroupEditFragment.KEY_GROUP_ID, "g7") }
        }).commitNow()
        // etContent filling with the intro from the shared getFamilyInfo reply shows that the
        // group has loaded before the masks are checked.
        waitFor { text(host, R.id.etContent) == "We talk at night" }

        // Nothing is under review, so no field is masked or marked as reviewing.
        for (id in listOf(R.id.ivMask, R.id.tvLogoReview, R.id.nameMask, R.id.tvNameReview, R.id.contentMask, R.id.tvContentReview)) {
            assertEquals(View.GONE, host.findViewById<View>(id).visibility)
        }
    }
}
