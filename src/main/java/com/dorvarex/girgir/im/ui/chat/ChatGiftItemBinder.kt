package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.viewholder.GiftHolder

/** Gifts: GiftHolder's row (the gift's icon and count). */
class ChatGiftItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.GIFT) {

    override val holders = listOf(GiftHolder())
}
