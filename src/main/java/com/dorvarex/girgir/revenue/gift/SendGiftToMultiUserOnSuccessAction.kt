/*
 * Deferred success step of sendGiftToMultiUser, run through postToMain. It checks the business
 * code carried inside a transport-level success and either delivers the response data or routes
 * the response to handleGiftError.
 */
package com.dorvarex.girgir.revenue.gift

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import giftproto.ConsumeAndUseMultipleResponse
import protocolresult.ApiResponse

/**
 * [GiftUIService.sendGiftToMultiUser] onSuccess 中的业务逻辑
 */
internal class SendGiftToMultiUserOnSuccessAction(
    private val response: ApiResponse<ConsumeAndUseMultipleResponse>,
    private val sendResultCallback: IDataCallback<ConsumeAndUseMultipleResponse>?,
    private val giftUIService: GiftUIService,
    private val showGiftDialogCallback: Runnable?,
    private val giftInfo: GiftInfo
) : Function0<Unit> {
    override fun invoke() {
        // Only code 1 means sent. Any other code, with its failReason, goes to handleGiftError
        // exactly as a failed request would.
        if (response.code == 1) {
            sendResultCallback?.onDataLoaded(response.data)
        } else {
            giftUIService.handleGiftError(
                response.code,
                response.failReason,
                showGiftDialogCallback,
                sendResultCallback,
                giftInfo
            )
        }
    }
}
