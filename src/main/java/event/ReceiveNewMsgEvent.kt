package event

import tv.athena.core.sly.SlyMessage
import chat.ChatMessage

/**
 * 收到新消息
 */
data class ReceiveNewMsgEvent(
        val msg: ChatMessage,
        val msgNum: Int
) : SlyMessage
