package com.dorvarex.girgir.publicscreen.ui.viewholder

/** View types of the public screen's rows. */
object PublicScreenMsgType {
    const val TYPE_NORMAL_MSG = 1
    const val TYPE_COMBO_HIT = 2
    const val TYPE_FOLLOW = 3
    const val TYPE_APPLY_LINK = 4
    const val TYPE_EMOTION = 5
    const val TYPE_GUIDE = 6
    const val TYPE_GUIDE_OTHER = 7
}
