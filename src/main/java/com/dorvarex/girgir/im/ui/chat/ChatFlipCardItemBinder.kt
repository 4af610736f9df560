/*
 * Shows FLIPPED_INVITE messages of either side as a plain bubble holding im_session_msg_other.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Flipped-chat invites. */
class ChatFlipCardItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.FLIPPED_INVITE) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_other)
}
