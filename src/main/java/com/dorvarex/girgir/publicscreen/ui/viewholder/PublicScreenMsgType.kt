package com.dorvarex.girgir.publicscreen.ui.viewholder

/** View types of the public screen's rows: a row's type is its message's type (ChatMessageType). */
object PublicScreenMsgType {
    const val TYPE_NORMAL_MSG = ChatMessageType.CHAT
    const val TYPE_COMBO_HIT = ChatMessageType.GIFT
    const val TYPE_FOLLOW = ChatMessageType.FOLLOW_NOTICE
    /** The anchor's invitation onto a seat. */
    const val TYPE_GUIDE = ChatMessageType.MIC_INVITE
    /** The anchor's invitation to follow. */
    const val TYPE_GUIDE_OTHER = ChatMessageType.FOLLOW_INVITE
    const val TYPE_EMOTION = ChatMessageType.GAME_EMOTION
    const val TYPE_APPLY_LINK = 7
}
