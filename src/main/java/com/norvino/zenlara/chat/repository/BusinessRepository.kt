/*
 * Builds protobuf requests and sends them through ChatServiceCaller, turning each ProtoCallback
 * outcome into one call of a Kotlin lambda. fetchGroups asks spfGroupChat for the user's groups.
 * inviteJoinGroupByChannelId asks family_biz_aggregation to join the group of a channel, naming an
 * inviter or 0 for none.
 */
package com.norvino.zenlara.chat.repository

import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.service.ChatServiceCaller
import com.norvino.zenlara.service.ProtoCallback
import com.yy.spf.groupchat.client.ClientChat

/** The group chat's business requests: the user's groups, joining a group. */
object BusinessRepository {

    fun fetchGroups(callback: (Boolean, ArrayList<ClientChat.GroupInfo>?) -> Unit) {
        val req = ClientChat.GetMyGroupsReq.newBuilder().setBaseReq(ZenlaRaSdk.buildSpfRequest(null)).build()
        val protoCallback = ProtoCallback(ClientChat.GetMyGroupsResp::class.java).apply {
            // The group list is passed on even when the code is non-zero, with the flag false; it
            // is copied into a new ArrayList.
            onSuccess { callback(it.baseResp.code == 0, ArrayList(it.groupListList)) }
            onFail { _, _ -> callback(false, null) }
        }
        ChatServiceCaller.request(req, "spfGroupChat", "getMyGroups", null, protoCallback)
    }

    fun inviteJoinGroupByChannelId(
        channelId: String,
        inviterUid: Long = 0,
        result: (Boolean, FamilySvcAggregation.JoinGroupResp) -> Unit
    ) {
        val req = FamilySvcAggregation.JoinGroupReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildBaseReq(channelId)).setInviterUid(inviterUid).build()
        val protoCallback = ProtoCallback(FamilySvcAggregation.JoinGroupResp::class.java).apply {
            // Success needs code 0 and a group info in the response. A failed call passes a
            // default response instead of null, so result's second argument is never null.
            onSuccess { result(it.baseResp.code == 0 && it.hasGroupInfo(), it) }
            onFail { _, _ -> result(false, FamilySvcAggregation.JoinGroupResp.getDefaultInstance()) }
        }
        ChatServiceCaller.request(req, "family_biz_aggregation", "joinGroup", null, protoCallback)
    }
}
