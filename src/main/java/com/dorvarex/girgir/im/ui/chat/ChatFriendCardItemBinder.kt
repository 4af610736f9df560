package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** The user card closing the chat: the other user's avatar and name; a tap opens the profile. */
class ChatFriendCardItemBinder() : ChatMsgItemBinder(null, MsgType.USERCARD) {

    override fun content(msg: Msg): CharSequence = msg.sessionUid.toString()

    override fun bind(helper: ItemHelper, item: MsgWithUser) {
        super.bind(helper, item)
        helper.findViewById<android.widget.TextView>(R.id.tv_chat_content).text = item.user?.nickname ?: ""
    }
}
