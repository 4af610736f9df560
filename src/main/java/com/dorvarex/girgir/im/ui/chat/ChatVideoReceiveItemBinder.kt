package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Videos received: the cover, tapped to play (or to pay for a paid one). */
class ChatVideoReceiveItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.VIDEO, RECEIVED) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_video)

    override fun bindExtra(helper: ItemHelper, item: MsgWithUser) {
        showThumbnail(helper, item.msg.videoInfo?.coverThumbUrl ?: item.msg.videoInfo?.coverUrl)
    }
}
