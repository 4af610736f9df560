/*
 * Failure callback for the ConsumeAndUseMultipleRequest sent by sendGiftToMultiUser. It logs the
 * code and reason, then passes a SendGiftToMultiUserOnFailAction, holding the dialog callback,
 * result callback and GiftInfo, to giftUIService.postToMain, so the error handling runs in that
 * action.
 */
package com.dorvarex.girgir.revenue.gift

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.protocol.IFail
import giftproto.ConsumeAndUseMultipleRequest
import giftproto.ConsumeAndUseMultipleResponse
import log.LogUtil
import protocolresult.FailResult

/**
 * [GiftUIService.sendGiftToMultiUser] 的 [ConsumeAndUseMultipleRequest] 的回调中 [IFail.onFail]
 */
internal class SendGiftToMultiUserFailListener(
    private val giftUIService: GiftUIService,
    private val showGiftDialogCallback: Runnable?,
    private val sendResultCallback: IDataCallback<ConsumeAndUseMultipleResponse>?,
    private val giftInfo: GiftInfo
) : IFail {
    /**
     * The exception argument is neither logged nor forwarded; only failResult's fields are used.
     */
    override fun onFail(failResult: FailResult, exception: Exception?) {
        LogUtil.info("GiftUIService", "sendGiftToMultiUser fail,code:${failResult.code},failReason:${failResult.failReason}")
        giftUIService.postToMain(
            SendGiftToMultiUserOnFailAction(
                giftUIService,
                failResult,
                showGiftDialogCallback,
                sendResultCallback,
                giftInfo
            )
        )
    }
}
