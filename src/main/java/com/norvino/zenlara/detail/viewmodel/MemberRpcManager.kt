/*
 * Builds each member-management request from a group id and a uid, sends it to the family service
 * through GroupDetailRpcManager.call, and turns the answer into a VResult with result. The status
 * query instead answers a Boolean. The group id may be null and is passed to buildBaseReq as it
 * is.
 */
package com.norvino.zenlara.detail.viewmodel

import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.duowan.voice.family.protocol.svc.FamilySvcCommon
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.bean.VResult

/** A group's member management requests (family_biz_aggregation), each a suspend call. */
object MemberRpcManager {
    private const val FAMILY = "family_biz_aggregation"

    /** Whether uid may not talk in the group; false when the request fails. */
    suspend fun getDisableUserChatStatus(groupId: String?, uid: Long = ZenlaRaSdk.getUid()): Boolean {
        // The uid defaults to the signed-in user's own id.
        val req = FamilySvcAggregation.GetDisableUserChatStatusReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).setUid(uid).build()
        return GroupDetailRpcManager.call(req, FAMILY, "getDisableUserChatStatus",
            FamilySvcAggregation.GetDisableUserChatStatusResp::class.java)?.disable ?: false
    }

    suspend fun disableUserChat(groupId: String?, uid: Long, disable: Boolean): VResult {
        val req = FamilySvcAggregation.DisableUserChatReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).setUid(uid).setDisable(disable).build()
        return result(GroupDetailRpcManager.call(req, FAMILY, "disableUserChat",
            FamilySvcAggregation.DisableUserChatResp::class.java)?.baseResp)
    }

    suspend fun setRole(groupId: String?, uid: Long, roleId: Int): VResult {
        val req = FamilySvcAggregation.SetFamilyMemberRoleReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).setUid(uid).setRoleId(roleId).build()
        return result(GroupDetailRpcManager.call(req, FAMILY, "setFamilyMemberRole",
            FamilySvcAggregation.SetFamilyMemberRoleResp::class.java)?.baseResp)
    }

    suspend fun removeMember(groupId: String?, uid: Long): VResult {
        val req = FamilySvcAggregation.RemoveFamilyMemberReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).setUid(uid).build()
        return result(GroupDetailRpcManager.call(req, FAMILY, "removeFamilyMember",
            FamilySvcAggregation.RemoveFamilyMemberResp::class.java)?.baseResp)
    }

    /** Success for an answer with code 0; else the answer's code and message (-1 when none came). */
    fun result(baseResp: FamilySvcCommon.BaseResp?): VResult = when {
        baseResp == null -> VResult.Failure(-1, "")
        // Code 0 gives Success whatever the message says; code 5 with message m gives Failure(5,
        // m).
        baseResp.code == 0 -> VResult.Success
        else -> VResult.Failure(baseResp.code, baseResp.message)
    }
}
