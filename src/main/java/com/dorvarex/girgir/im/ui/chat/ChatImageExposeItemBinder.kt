package com.dorvarex.girgir.im.ui.chat

import android.view.View
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Photos shared from a dynamic post. */
class ChatImageExposeItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.DYNAMIC_IMG) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_image)

    override fun bindExtra(helper: ItemHelper, item: MsgWithUser) {
        // The row shows the picture itself, as a photo row does.
        helper.findViewById<TextView>(R.id.tv_chat_content).visibility = View.GONE
        showThumbnail(helper, item.msg.dynamicImgInfo?.icon)
    }
}
