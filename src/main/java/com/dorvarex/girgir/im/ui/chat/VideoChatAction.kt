package com.dorvarex.girgir.im.ui.chat

/** Starts a video call with the chat's target. */
class VideoChatAction(private val fragment: ChatFragment) : () -> Unit {
    override fun invoke() {
        fragment.start1V1Chat(true, null)
    }
}
