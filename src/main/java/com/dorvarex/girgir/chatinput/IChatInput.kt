package com.dorvarex.girgir.chatinput

import tv.athena.live.api.chatroom.ChatExtendInfo

/** The room's chat input. */
interface IChatInput {
    /** The uids the user @-mentioned in the text being sent, as a JSON array; empty when none. */
    val altaUidsJsonString: String?

    /** Opens (or closes) the input for the public screen's message [info] (its @-mention). */
    fun setShowChatInputComponent(info: ChatExtendInfo, show: Boolean)
}
