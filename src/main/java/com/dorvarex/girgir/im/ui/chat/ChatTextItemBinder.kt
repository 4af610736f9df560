package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Plain text messages. */
class ChatTextItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.TEXT) {

    override fun content(msg: Msg): CharSequence = msg.textInfo?.content ?: ""
}
