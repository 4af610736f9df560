package com.dorvarex.girgir.im.ui.chat.keyboard.topic

/** A topic list that tells whether the user may add one more template. */
interface ICheck {
    fun isCanAddNewTemplate(): Boolean
}
