/*
 * Completes a video voucher exchange. It logs the outcome, dismisses the loading dialog, and on
 * success starts a 1v1 video chat tagged with the voucher-tips source. A success toasts any server
 * message, and a failure toasts its failure message.
 */
package com.dorvarex.girgir.im.ui.chat

import com.duowan.voice.videochat.api.VideoChatFrom
import com.girgir.proto.nano.FindYouPrivilege
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.service.request.Result2
import app.log.LogFacade

internal class VoucherExchangeResultHandler(
    private val fragment: ChatFragment,
    private val result: Result2<FindYouPrivilege.VideoVoucherExchangeInImResp>?,
) {
    fun handle() {
        // For a null result this log reads "exchange null".
        LogFacade.info(
            fragment.logTag,
            "onVoucherExchangeEvent exchange ${result?.isSuccess()}",
        )
        // The dialog is dismissed before branching, so it closes for success, failure and a null
        // result alike.
        LoadingDialogUtil.dismiss(fragment.context)
        when (result) {
            is Result2.Success -> {
                // The chat starts before any toast, even when the response data or its message is
                // null.
                fragment.start1V1Chat(true, VideoChatFrom.IM_FREE_VIDEO_VOUCHER_TIPS)
                val data = result.data
                if (data != null) {
                    val msg = data.message
                    if (msg != null) {
                        ToastUtil.showShortToast(msg)
                    }
                }
            }
            is Result2.Failure -> {
                val msg = result.message
                if (msg != null) {
                    ToastUtil.showShortToast(msg)
                }
            }
            null -> {
                // do nothing
            }
        }
    }
}
