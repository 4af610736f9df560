package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** Voice messages with their length in seconds. */
class ChatVoiceItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.AUDIO) {

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_audio) + " " + (msg.audioInfo?.duration ?: 0) + "''"
}
