package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Chat records (the earlier messages carried into a first reply). */
class ChatVideoRecordPermissionBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.CHAT_RECORD) {

    override fun content(msg: Msg): CharSequence = msg.chatRecordInfo?.toString() ?: ""
}
