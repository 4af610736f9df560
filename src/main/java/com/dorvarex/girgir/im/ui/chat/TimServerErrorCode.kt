package com.dorvarex.girgir.im.ui.chat

/** Statistic ids of the chat's notice bar. */
object TimServerErrorCode {
    const val _HIIDO_ID_NOTIC_SHOW = "20701"
    const val _HIIDO_KEY_NOTIC_SHOW_ENTER_CHAT = "0041"
}
