/*
 * Maps a group chat invite to and from its protobuf: groupId and groupInviterUid travel as
 * GroupChatInviteMsg.groupId and inviterUid.
 */
package com.dorvarex.girgir.im.data.entity.info

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * 群聊邀请
 */
data class GroupChatInviteMsgInfo(
    var groupId: String = "",
    var groupInviterUid: Long = 0L
) : Serializable {
    /**
     * Fills this object in place and returns it; a null pb leaves the current values as they are.
     */
    fun convertFromPb(pb: SpfImcustom.GroupChatInviteMsg?): GroupChatInviteMsgInfo = apply {
        pb?.let { groupId = it.groupId; groupInviterUid = it.inviterUid }
    }

    fun covertToGroupChatInviteMsg(): SpfImcustom.GroupChatInviteMsg =
        SpfImcustom.GroupChatInviteMsg().also { it.groupId = groupId; it.inviterUid = groupInviterUid }
}
