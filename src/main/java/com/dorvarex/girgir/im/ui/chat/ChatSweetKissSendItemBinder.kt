/*
 * Shows SWEET_KISS messages the signed-in user sent with giftStatus 0 as the sweet-kiss bubble,
 * with view type ordinal+100.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Sweet kisses sent. */
class ChatSweetKissSendItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.SWEET_KISS, SENT) {

    override fun matches(msg: Msg): Boolean = msg.giftStatus == 0

    override fun content(msg: Msg): CharSequence = text(R.string.im_chat_msg_sweet_kiss)
}
