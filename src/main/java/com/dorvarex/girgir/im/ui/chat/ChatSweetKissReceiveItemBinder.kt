/*
 * Shows received SWEET_KISS messages with giftStatus 0 in their own layout, with view type
 * ordinal+200.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Sweet kisses received (the tv_sweet_kiss button answers them). */
class ChatSweetKissReceiveItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.SWEET_KISS, RECEIVED) {

    override val layoutId: Int = R.layout.im_row_sweet_kiss

    /**
     * Adding tv_sweet_kiss lets the adapter report taps on it alongside the base ids.
     */
    override val childClickIds: IntArray = super.childClickIds + R.id.tv_sweet_kiss

    /**
     * Once the status turns nonzero, the cleared binder takes the message.
     */
    override fun matches(msg: Msg): Boolean = msg.giftStatus == 0

    override fun content(msg: Msg): CharSequence = text(R.string.im_chat_msg_sweet_kiss)
}
