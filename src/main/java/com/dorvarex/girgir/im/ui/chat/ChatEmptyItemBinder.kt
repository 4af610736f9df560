package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** The empty head of a chat. */
class ChatEmptyItemBinder() : ChatMsgItemBinder(null, MsgType.EMPTY_HEADER) {

    override fun content(msg: Msg): CharSequence = ""
}
