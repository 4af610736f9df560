package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.Msg

/** Sends a recorded voice message (the file at wavPath, recordTime seconds long). */
class RecordAction(private val fragment: ChatFragment, private val wavPath: String, private val recordTime: Int) : () -> Unit {
    override fun invoke() {
        fragment.viewModel?.sendMsg(Msg(fragment.viewModel?.targetUid ?: 0L).apply {
            audioInfo = AudioInfo(wavPath, recordTime)
        })
    }
}
