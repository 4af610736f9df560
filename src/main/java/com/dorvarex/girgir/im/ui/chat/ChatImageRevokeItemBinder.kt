package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** A withdrawn photo (or message of the type given, a text): only the notice that it was withdrawn. */
class ChatImageRevokeItemBinder(fragment: ChatFragment, type: MsgType = MsgType.IMAGE) : ChatMsgItemBinder(fragment, type, ANY, 1) {

    override fun matches(msg: Msg): Boolean = msg.withdrawData != null

    override fun content(msg: Msg): CharSequence = text(R.string.im_chat_msg_withdrawn)
}
