/*
 * Shows every VIDEO_CHAT message, sent or received, as one bubble with im_chat_msg_call.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Call records (video or voice call ended). */
class ChatVoiceChargeItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.VIDEO_CHAT) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_chat_msg_call)
}
