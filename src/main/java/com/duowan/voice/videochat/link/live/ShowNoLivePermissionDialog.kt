/*
 * Shows the server's refusal message in a dialog with only a confirm button, over the top
 * activity. Confirming stops the chat with finishActivity true.
 */
package com.duowan.voice.videochat.link.live

import com.duowan.voice.action.Action
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.link.LinkViewModel
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ResourceUtils

/**
 * The server refused the call for lack of a live permission: its message, and the call ends.
 */
class ShowNoLivePermissionDialog(
    private val viewModel: LinkViewModel,
    private val message: String?
) : Action<String, String> {
    override fun action(param: String?): Result<String> {
        // Without a top activity the action fails and the chat is not stopped. The param argument
        // is never read.
        val activity = AppManager.getTopActivity() ?: return Result.failure(Throwable("no activity"))
        CommonDialog.Builder()
            .content(message)
            .hideCancel(true)
            .confirmText(ResourceUtils.getString(R.string.room_notice_konw))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    // With no link data source, confirming stops nothing.
                    viewModel.linkDataSource?.stopChat(true)
                }
            }).build().show(activity)
        return Result.success("")
    }
}
