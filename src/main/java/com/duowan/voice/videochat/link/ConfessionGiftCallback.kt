/*
 * Receives the outcome of a gift send. Both outcomes show a fixed toast and pass the same gift
 * info to LinkComponent.onConfessionGiftSend, with false on failure and true on success.
 */
package com.duowan.voice.videochat.link

import com.duowan.voice.videochat.R
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtils
import com.lorranex.turnover.gift.bean.GiftInfo
import gift.GiftSendResult

class ConfessionGiftCallback(
    private val component: LinkComponent,
    private val info: GiftInfo
) : IDataCallback<GiftSendResult> {
    /**
     * The error code and description are ignored, so every failure looks the same to the user.
     */
    override fun onDataNotAvailable(dataCallbackError: Int, desc: String) {
        ToastUtils.showToastRes(R.string.send_gift_failed)
        LinkComponent.onConfessionGiftSend(component, info, false)
    }

    /**
     * The result is never read.
     */
    override fun onDataLoaded(data: GiftSendResult) {
        ToastUtils.showToastRes(R.string.send_gift_suc)
        LinkComponent.onConfessionGiftSend(component, info, true)
    }
}
