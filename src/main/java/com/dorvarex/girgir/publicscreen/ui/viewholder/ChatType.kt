package com.dorvarex.girgir.publicscreen.ui.viewholder

/** The chat rows' item types, as their messages' types. */
object ChatType {
    const val TYPE_CHAT = ChatMessageType.CHAT
    const val TYPE_EMOTION = ChatMessageType.GAME_EMOTION
}
