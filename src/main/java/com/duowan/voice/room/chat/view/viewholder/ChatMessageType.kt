package com.duowan.voice.room.chat.view.viewholder

/** Type of a voice-room chat message as sent through ChatRoomApi. */
object ChatMessageType {
    const val TALK = 1
    const val GIFT = 2
    const val FOLLOW = 3
}
