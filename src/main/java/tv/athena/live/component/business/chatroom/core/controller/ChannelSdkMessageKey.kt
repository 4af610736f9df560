package tv.athena.live.component.business.chatroom.core.controller

/** Keys of the extra values a chat room message carries. */
object ChannelSdkMessageKey {
    const val CHAT_MESSAGE_KEY = "chat_message"
}
