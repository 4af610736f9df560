/*
 * Success callback for the ConsumeAndUseMultipleRequest from sendGiftToMultiUser. It logs
 * response.data and wraps the whole response, with the result callback, dialog callback and
 * GiftInfo, into a SendGiftToMultiUserOnSuccessAction queued via giftUIService.postToMain, where
 * the code is checked.
 */
package com.dorvarex.girgir.revenue.gift

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.protocol.ISuccess
import giftproto.ConsumeAndUseMultipleRequest
import giftproto.ConsumeAndUseMultipleResponse
import log.LogUtil
import protocolresult.ApiResponse

/**
 * [GiftUIService.sendGiftToMultiUser] 的 [ConsumeAndUseMultipleRequest] 的回调中 [ISuccess.onSuccess]
 */
internal class SendGiftToMultiUserSuccessListener(
    private val giftUIService: GiftUIService,
    private val sendResultCallback: IDataCallback<ConsumeAndUseMultipleResponse>?,
    private val showGiftDialogCallback: Runnable?,
    private val giftInfo: GiftInfo
) : ISuccess<ConsumeAndUseMultipleResponse> {
    override fun onSuccess(response: ApiResponse<ConsumeAndUseMultipleResponse>) {
        // Only the data part is logged, so a non-1 code does not show in this log line.
        LogUtil.info("GiftUIService", "sendGiftToMultiUser success,result:${response.data}")
        giftUIService.postToMain(
            SendGiftToMultiUserOnSuccessAction(
                response,
                sendResultCallback,
                giftUIService,
                showGiftDialogCallback,
                giftInfo
            )
        )
    }

}
