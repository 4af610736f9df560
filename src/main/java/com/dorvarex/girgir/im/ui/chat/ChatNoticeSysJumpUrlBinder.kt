package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Notices that open a page when tapped (tv_open_router). */
class ChatNoticeSysJumpUrlBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.GIFT_GUIDE) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_other)
}
