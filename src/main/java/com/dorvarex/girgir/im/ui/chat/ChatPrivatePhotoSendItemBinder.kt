/*
 * Shows PHOTO_TEXT messages the signed-in user sent, with giftStatus 0, as the image bubble. View
 * type is ordinal+100 (side 1).
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Private photos the signed-in user sent. */
class ChatPrivatePhotoSendItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.PHOTO_TEXT, SENT) {

    /**
     * A nonzero status goes to the expired binder.
     */
    override fun matches(msg: Msg): Boolean = msg.giftStatus == 0

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_image)
}
