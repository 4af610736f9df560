package com.dorvarex.girgir.im.ui.chat

/** After paying for a video message, redraws the chat so the video opens. */
class VideoPayCallback(private val fragment: ChatFragment) : (Boolean) -> Unit {
    override fun invoke(paid: Boolean) {
        if (paid) fragment.scheduleMsgRefresh()
    }
}
