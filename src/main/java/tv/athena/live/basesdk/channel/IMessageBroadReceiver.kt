package tv.athena.live.basesdk.channel

import chatroom.ChatRoomMember

/** What the chat room of the room's channel tells its listener: texts, mutes, kicks and refused words. */
interface IMessageBroadReceiver {
    fun onReceiveChatMessage(timestamp: Long, senderUid: Long, topSid: Long, uuid: String?, text: String?, appExtra: String?)

    /** [operatorUid] muted ([disabled]) or unmuted [members] in room [topSid]. */
    fun onReceiveDisableUserTextBroad(topSid: Long, operatorUid: Long, disabled: Boolean, members: Collection<ChatRoomMember>)

    fun onReceiveKickOffUserBroad(topSid: Long, adminUid: Long, members: Collection<ChatRoomMember>, reason: Int)

    fun onReceiveSensitiveWords(hasSensitive: Boolean)
}
