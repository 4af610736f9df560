package com.dorvarex.girgir.im.ui.chat.bean

/**
 * The anti-fraud tips scrolled over the chat (config IM_ALERT_SCROLL_TEXT): the texts for female and
 * male users, how long one screen width takes (seconds) and how many scrolls before the next text.
 */
class ChatAlertScrollTextBean(
    var imFemaleAlertText: List<String>? = null,
    var imMaleAlertText: List<String>? = null,
    var scrollScreenWidthTime: Int = 0,
    var scrollCount: Int = 0
)
