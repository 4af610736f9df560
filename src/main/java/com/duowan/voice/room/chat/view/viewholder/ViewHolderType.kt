package com.duowan.voice.room.chat.view.viewholder

/** View types of the voice room's public screen rows. */
object ViewHolderType {
    const val EXAMPLE = 1
    const val COMBO_HIT = 2
    const val FOLLOW_INFO = 3
    const val APPLY_LINK = 4
    const val GUIDE_USER = 5
    const val GUIDE_USER_ALT = 6
    const val ROOM_MIC = 7
}
