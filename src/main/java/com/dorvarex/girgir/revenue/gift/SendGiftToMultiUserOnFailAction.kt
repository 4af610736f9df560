/*
 * Deferred failure step of sendGiftToMultiUser. When invoked, it passes the stored code and
 * reason, plus the dialog callback, result callback and GiftInfo, to
 * giftUIService.handleGiftError, the same handler that SendGiftToMultiUserOnSuccessAction uses for
 * codes other than 1.
 */
package com.dorvarex.girgir.revenue.gift

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import giftproto.ConsumeAndUseMultipleResponse
import protocolresult.FailResult

/**
 * [GiftUIService.sendGiftToMultiUser] onFail 中的业务逻辑
 */
internal class SendGiftToMultiUserOnFailAction(
    private val giftUIService: GiftUIService,
    private val failResult: FailResult,
    private val showGiftDialogCallback: Runnable?,
    private val sendResultCallback: IDataCallback<ConsumeAndUseMultipleResponse>?,
    private val giftInfo: GiftInfo
) : Function0<Unit> {
    override fun invoke() {
        giftUIService.handleGiftError(
            failResult.code,
            failResult.failReason,
            showGiftDialogCallback,
            sendResultCallback,
            giftInfo
        )
    }
}
