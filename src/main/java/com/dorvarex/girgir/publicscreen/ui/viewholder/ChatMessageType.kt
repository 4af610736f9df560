package com.dorvarex.girgir.publicscreen.ui.viewholder

/** Type of a chat-room message as sent through ChatRoomApi. */
object ChatMessageType {
    const val CHAT = 1
    const val GIFT = 2
    const val FOLLOW_NOTICE = 3
    const val MIC_INVITE = 4
    const val FOLLOW_INVITE = 5
    const val GAME_EMOTION = 6
}
