/*
 * Shows PHOTO_TEXT messages of either side with a nonzero giftStatus as im_chat_msg_expired.
 * Variant 1 gives view type ordinal+1000.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Private photos that can no longer be opened. */
class ChatPrivatePhotoExpiredItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.PHOTO_TEXT, ANY, 1) {

    /**
     * The complement of the send and receive binders' test, so every PHOTO_TEXT message fits one
     * binder.
     */
    override fun matches(msg: Msg): Boolean = msg.giftStatus != 0

    override fun content(msg: Msg): CharSequence = text(R.string.im_chat_msg_expired)
}
