package com.dorvarex.girgir.chatinput.ui

/** Text helpers of the chat input. */
object ChatInputTextUtil {
    /** A nickname as it is @-mentioned in a message. */
    @JvmStatic
    fun format(nickName: String?): String = "@${nickName ?: ""}"
}
