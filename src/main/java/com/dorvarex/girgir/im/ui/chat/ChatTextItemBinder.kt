package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.viewholder.TextHolder

/** Plain text messages (TextHolder's row). */
class ChatTextItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.TEXT) {

    override val holders = listOf(TextHolder())
}
