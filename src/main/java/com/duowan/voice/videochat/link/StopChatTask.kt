/*
 * Cancels the invite with false first, then stops the chat with true.
 */
package com.duowan.voice.videochat.link

internal class StopChatTask(
    private val component: LinkComponent
) {
    suspend fun run() {
        component.viewModel.linkDataSource?.cancelInvite(false)
        component.viewModel.linkDataSource?.stopChat(true)
    }
}
