package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.viewholder.TextHolder

/** Plain text messages (TextHolder's row); a withdrawn one goes to ChatImageRevokeItemBinder. */
class ChatTextItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.TEXT) {

    override val holders = listOf(TextHolder())

    override fun matches(msg: Msg): Boolean = msg.withdrawData == null
}
