package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** System notices in the chat. */
class ChatNoticeSysTextItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.SYSTEM_MSG) {

    override fun content(msg: Msg): CharSequence = msg.systemMsgInfo?.content ?: ""
}
