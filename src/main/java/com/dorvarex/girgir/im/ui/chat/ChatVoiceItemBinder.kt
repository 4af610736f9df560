/*
 * Shows AUDIO messages of both sides in the voice layout. The bubble holds the audio text and
 * duration, and voice_view gets the URL plus the fragment's view lifecycle.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.widget.ChatRowVoiceViewSent

/** Voice messages with their length in seconds; a tap on the voice plays it. */
class ChatVoiceItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.AUDIO) {

    override val layoutId: Int = R.layout.im_row_voice

    /**
     * A duration of 12 gives the audio text, a space, then 12''. A missing audioInfo shows 0''.
     */
    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_audio) + " " + (msg.audioInfo?.duration ?: 0) + "''"

    override fun bindExtra(helper: ItemHelper, item: MsgWithUser) {
        // With no fragment there is no view lifecycle to pass, so voice_view is left unset.
        val page = fragment ?: return
        helper.findViewById<ChatRowVoiceViewSent>(R.id.voice_view).setVoice(item.msg.audioInfo?.url, page.viewLifecycleOwner)
    }
}
