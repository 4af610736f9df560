/*
 * Cancels the invite with false, and does nothing without a link data source.
 */
package com.duowan.voice.videochat.link

internal class CancelInviteOnFailTask(
    private val component: LinkComponent
) {
    suspend fun run() {
        component.viewModel.linkDataSource?.cancelInvite(false)
    }

}
