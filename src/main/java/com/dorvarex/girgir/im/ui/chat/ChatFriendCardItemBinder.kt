package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.viewholder.UserCardHolder

/** The user card closing the chat: UserCardHolder's row (photos, age and city, name); a tap opens the profile. */
class ChatFriendCardItemBinder() : ChatMsgItemBinder(null, MsgType.USERCARD) {

    override val holders = listOf(UserCardHolder())
}
