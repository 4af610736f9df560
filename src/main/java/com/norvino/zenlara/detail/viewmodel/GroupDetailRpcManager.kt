/*
 * Wraps the callback-style chat service request in suspendCancellableCoroutine, so each request
 * reads as one suspend call. Typed helpers build a request for the group id, send it to one of two
 * service names and return the parsed answer. Family requests take buildBaseReq and group-chat
 * requests take buildSpfRequest. A failure resumes with null, which getApplyStatus turns into
 * AUDIT_NONE.
 */
package com.norvino.zenlara.detail.viewmodel

import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.google.protobuf.MessageLite
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.service.ChatServiceCaller
import com.norvino.zenlara.service.ProtoCallback
import com.yy.spf.groupchat.client.ClientChat
import com.yy.spf.groupchat.common.CommonEnums
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** A group's detail requests, each as a suspend call that answers null when it fails. */
object GroupDetailRpcManager {
    private const val FAMILY = "family_biz_aggregation"
    private const val GROUP_CHAT = "spfGroupChat"

    /**
     * clazz is handed to the callback along with T, so the answer comes back as the response type
     * the caller names, e.g. GetFamilyInfoResp for getFamilyInfo.
     */
    suspend fun <T : MessageLite> call(req: MessageLite, service: String, func: String, clazz: Class<T>): T? =
        suspendCancellableCoroutine { cont ->
            val callback = ProtoCallback(clazz).apply {
                // The isActive check skips a reply that arrives after the caller's coroutine was
                // cancelled or already resumed.
                onSuccess { if (cont.isActive) cont.resume(it) }
                // The failure's code and message are dropped; callers only ever see null.
                onFail { _, _ -> if (cont.isActive) cont.resume(null) }
            }
            // Nothing cancels this request when the coroutine is cancelled; a late reply is only
            // skipped by the checks above.
            ChatServiceCaller.request(req, service, func, null, callback)
        }

    suspend fun getFamilyInfo(groupId: String): FamilySvcAggregation.GetFamilyInfoResp? =
        call(FamilySvcAggregation.GetFamilyInfoReq.newBuilder().setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).build(),
            FAMILY, "getFamilyInfo", FamilySvcAggregation.GetFamilyInfoResp::class.java)

    suspend fun getFamilyMemberList(groupId: String): FamilySvcAggregation.GetFamilyMemberListResp? =
        call(FamilySvcAggregation.GetFamilyMemberListReq.newBuilder().setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).build(),
            FAMILY, "getFamilyMemberList", FamilySvcAggregation.GetFamilyMemberListResp::class.java)

    suspend fun convene(groupId: String): FamilySvcAggregation.ConveneFamilyMemberResp? =
        call(FamilySvcAggregation.ConveneFamilyMemberReq.newBuilder().setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).build(),
            FAMILY, "conveneFamilyMember", FamilySvcAggregation.ConveneFamilyMemberResp::class.java)

    /** The signed-in user's application to [groupId]; AUDIT_NONE when there is none or the request fails. */
    suspend fun getApplyStatus(groupId: String): CommonEnums.ApplyJoinGroupAuditStatus {
        val req = ClientChat.GetApplyJoinGroupStatusReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildSpfRequest(groupId)).build()
        // A failed request also gives AUDIT_NONE, so the caller cannot tell it apart from having
        // no application.
        return call(req, GROUP_CHAT, "getApplyJoinGroupStatus", ClientChat.GetApplyJoinGroupStatusResp::class.java)
            ?.applyJoinGroupInfo?.auditStatus ?: CommonEnums.ApplyJoinGroupAuditStatus.AUDIT_NONE
    }

    suspend fun applyJoin(groupId: String, inviterUid: Long): ClientChat.ApplyJoinGroupResp? {
        val req = ClientChat.ApplyJoinGroupReq.newBuilder().setBaseReq(ZenlaRaSdk.buildSpfRequest(groupId))
            .setInviterUid(inviterUid).build()
        return call(req, GROUP_CHAT, "applyJoinGroup", ClientChat.ApplyJoinGroupResp::class.java)
    }
}
