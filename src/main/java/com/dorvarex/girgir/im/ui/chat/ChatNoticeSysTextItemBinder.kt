package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.viewholder.SystemMsgHolder

/** System notices in the chat: SystemMsgHolder's row (plain or rich text, its links). */
class ChatNoticeSysTextItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.SYSTEM_MSG) {

    override val childClickIds: IntArray = super.childClickIds + R.id.tvTips

    override val holders = listOf(SystemMsgHolder())
}
