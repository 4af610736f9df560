/*
 * Handles a back press during a call. Links already at END run the supplied callback at once; any
 * other status opens a confirm dialog. Confirming sets the cancel flag and then either withdraws
 * or refuses the pending invite, or ends the link. Cancelling resets the cancel status to 0.
 */
package com.duowan.voice.videochat.link.back

import android.app.Activity
import com.duowan.voice.action.Action
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.link.LinkViewModel
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.LogFacade

class ShowBackPressTipsDialog(
    private val activity: Activity?,
    val viewModel: LinkViewModel,
    private val function: () -> Unit
) : Action<String, String> {
    private val TAG = "ShowBackPressTipsDialog"

    override fun action(param: String?): Result<String> {
        // Cleared before the null-activity check, so the flag resets even when the action fails.
        viewModel.linkDataSource?.pressBackLive()?.setValue(false)
        if (activity == null) {
            return Result.failure(Throwable("activity is null"))
        }
        // A null status, as with an unbound source, falls to else and shows the dialog.
        when (viewModel.getLinkStatus()) {
            LinkStatus.END -> {
                function()
            }
            else -> {
                val string = activity.getString(R.string.call_quittheroom)
                CommonDialog.Builder().content(string)
                    .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        // Status is read again at click time, so a link that became LIVING while
                        // the dialog was open is ended rather than cancelled.
                        override fun onConfirm() {
                            LogFacade.info(TAG, "1v1trace 确定退出 ${viewModel.getLinkStatus()} ${viewModel.isOutgoingCall()}")
                            // 点击dialog确定后，给这个状态置位
                            viewModel.linkDataSource?.cancelFlag()?.getAndSet(true)
                            // 已拨打还未接通需要拉取接口
                            if (viewModel.getLinkStatus() == LinkStatus.PRE) {
                                // 呼出方
                                if (viewModel.isOutgoingCall()) {
                                    // cancelInvite runs on an IO-dispatcher coroutine, so the
                                    // confirm handler returns without waiting for it.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        viewModel.linkDataSource?.cancelInvite(true)
                                    }
                                } else {
                                    // 接听方
                                    viewModel.linkDataSource?.refuseInvite()
                                    // The incoming side refuses first and then stops the chat,
                                    // both synchronously on the click thread.
                                    viewModel.linkDataSource?.stopChat(true)
                                }
                            } else {
                                viewModel.linkDataSource?.endLink()
                            }
                        }
                    })
                    .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                        override fun onCancel() {
                            LogFacade.info(TAG, "1v1trace 取消退出")
                            viewModel.linkDataSource?.setCancelStatus(0)

                        }
                    }).build()
                    .show(activity)
            }
        }
        // Success is returned right after the dialog is shown, before the user has chosen
        // anything.
        return Result.success("")
    }
}
