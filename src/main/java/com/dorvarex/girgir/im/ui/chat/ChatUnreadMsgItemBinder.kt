package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Messages of a kind this version cannot show. */
class ChatUnreadMsgItemBinder() : ChatMsgItemBinder(null, MsgType.UNKNOWN) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_other)
}
