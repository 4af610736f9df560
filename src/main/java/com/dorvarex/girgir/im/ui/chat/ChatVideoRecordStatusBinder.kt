/*
 * Shows every STATUS_CHANGE message, on either side, with im_chat_msg_withdrawn, the same text
 * withdrawn photos get.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Status changes of messages (a withdrawal). */
class ChatVideoRecordStatusBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.STATUS_CHANGE) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_chat_msg_withdrawn)
}
