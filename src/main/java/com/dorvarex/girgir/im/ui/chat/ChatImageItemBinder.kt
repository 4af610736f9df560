package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Photos; a withdrawn one goes to ChatImageRevokeItemBinder. */
class ChatImageItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.IMAGE) {

    override fun matches(msg: Msg): Boolean = msg.withdrawData == null

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_image)

    override fun bindExtra(helper: ItemHelper, item: MsgWithUser) {
        showThumbnail(helper, item.msg.imageInfo?.thumbUrl ?: item.msg.imageInfo?.originUrl)
    }
}
