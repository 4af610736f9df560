package com.dorvarex.girgir.im.ui.chat

import android.view.View
import android.widget.TextView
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
        // The row shows the photo itself; "[Photo]" is the session list's word for it.
        helper.findViewById<TextView>(R.id.tv_chat_content).visibility = View.GONE
        showThumbnail(helper, item.msg.imageInfo?.thumbUrl ?: item.msg.imageInfo?.originUrl)
    }
}
