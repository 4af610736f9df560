package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard

/** Sends the text typed in the chat and scrolls to it. */
class SendAction(private val fragment: ChatFragment, private val text: String) : () -> Unit {
    override fun invoke() {
        fragment.viewModel?.sendText(text)
        fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.setText("")
        fragment.scrollChatList()
    }
}
