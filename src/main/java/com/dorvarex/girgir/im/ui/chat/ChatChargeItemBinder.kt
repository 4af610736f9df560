/*
 * Binds chat income messages as INCOME rows, and each one shows the same fixed income string
 * whatever the message holds.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Chat income notices. */
class ChatChargeItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.INCOME) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_chat_msg_income)
}
