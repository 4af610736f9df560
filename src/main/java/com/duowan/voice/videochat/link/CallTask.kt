/*
 * Places a call through the link data source, only when the view model reports a video call.
 */
package com.duowan.voice.videochat.link

internal class CallTask(
    private val component: LinkComponent
) {
    suspend fun run() {
        if (component.viewModel.isVideoCall()) {
            component.viewModel.linkDataSource?.call()
        }
    }
}
