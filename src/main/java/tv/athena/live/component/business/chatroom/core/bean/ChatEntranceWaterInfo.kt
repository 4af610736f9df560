package tv.athena.live.component.business.chatroom.core.bean

import tv.athena.live.api.chatroom.BaseChatInfo

/**
 * A "user entered the room" item of the public screen.
 */
open class ChatEntranceWaterInfo : BaseChatInfo() {
    @JvmField
    var enterUid: Long = 0

    @JvmField
    var nikeName: String? = null

    @JvmField
    var extend: String? = null
}
