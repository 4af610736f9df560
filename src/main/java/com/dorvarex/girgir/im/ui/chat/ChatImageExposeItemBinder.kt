package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Photos shared from a dynamic post. */
class ChatImageExposeItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.DYNAMIC_IMG) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_image)
}
