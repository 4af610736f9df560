package session

import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.yy.spf.groupchat.client.ClientChat

/** A group chat the user is in, as its session: the channel, its owner and the user's role there. */
data class GroupSessionInfo(
    val channelId: String,
    val name: String = "",
    val logoUrl: String = "",
    val ownerUid: Long = 0,
    var role: Int = 0
) {
    companion object {
        fun fromGroupInfo(info: ClientChat.GroupInfo) =
            GroupSessionInfo(info.groupId, info.name, info.logoUrl, info.ownerUid)

        fun fromFamilyGroupInfo(info: FamilySvcAggregation.FamilyGroupInfo) =
            GroupSessionInfo(info.groupId, info.name, info.logoUrl, info.ownerUid)
    }
}
