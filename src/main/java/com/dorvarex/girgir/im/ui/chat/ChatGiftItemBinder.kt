package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Gifts: the gift's icon and count. */
class ChatGiftItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.GIFT) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_gift) + " x" + (msg.giftInfo?.giftNum ?: 0)

    override fun bindExtra(helper: ItemHelper, item: MsgWithUser) {
        showThumbnail(helper, item.msg.giftInfo?.iconUrl)
    }
}
