package com.dorvarex.girgir.usercard

import com.dorvarex.girgir.framework.util.DontProguardClass

/** The gift that opens a chat from the room's user card (app config `blind_date_chat_gift`). */
@DontProguardClass
data class ChatGiftData(
    val giftId: Int = 0,
    val amount: Int = 0
)
