package com.dorvarex.girgir.im.ui.chat

/** Starts a voice call with the chat's target. */
class AudioChatAction(private val fragment: ChatFragment) : () -> Unit {
    override fun invoke() {
        fragment.start1V1Chat(false, null)
    }
}
