package tv.athena.live.api.chatroom

import tv.athena.live.api.channel.ChatRoomCallback
import tv.athena.live.base.arch.IComponentApi

/**
 * The room's chat: sends messages to the room (or only to this client's public screen) and tells
 * its listeners of received messages, of the user being muted and of sensitive words.
 */
interface ChatRoomApi : IComponentApi {
    /** Binds the chat to a room (top sid) and its sub channel. */
    fun initConfig(sid: Long, subSid: Long)

    fun sendMessage(
        type: Int, senderUid: Long, senderName: String?, message: String,
        props: HashMap<String, String>?, callback: ChatRoomCallback?
    )

    /** Shows a message on this client's public screen only; data travels with it to the screen. */
    fun sendMessageToSelf(
        type: Int, senderUid: Long, message: String,
        props: HashMap<String, String>?, data: Any?, callback: ChatRoomCallback?
    )

    /** Replays up to count of the room's latest messages to the listeners. */
    fun fetchRoamingMessages(count: Int)

    fun addUserChatDisableCallback(callback: IDisableCallback)

    fun removeUserChatDisableCallback()

    fun addSensitiveWordsCallback(callback: ISensitiveWordsCallback)

    fun removeSensitiveWordsCallback()

    fun addMessageReceiveListener(listener: IReceiveMessageCallback)

    fun removeMessageRecieveListener()

    /** The room is left: its messages and listeners are dropped. */
    fun onClear()

    interface IDisableCallback {
        fun onUserMuted(muted: Boolean)
    }

    interface ISensitiveWordsCallback {
        fun onSensitiveWords(hasSensitive: Boolean)
    }

    interface IReceiveMessageCallback {
        fun onReceiveMessage(
            messageType: Int, senderUid: Long, roomSid: Long, senderName: String?,
            message: String?, map: HashMap<String, String>?
        )
    }
}
