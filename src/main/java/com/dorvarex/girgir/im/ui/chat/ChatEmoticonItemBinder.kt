package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Rich text (emoticons and styled text) messages. */
class ChatEmoticonItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.RICH_TEXT) {

    override fun content(msg: Msg): CharSequence = msg.richTextInfo?.toast ?: ""
}
