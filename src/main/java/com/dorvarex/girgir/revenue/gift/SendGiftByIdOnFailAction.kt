/*
 * Deferred failure step of sendGiftById. When invoked, it passes the stored code and reason
 * unchanged to giftUIService.onSendGiftByIdFail, the same handler that SendGiftByIdOnSuccessAction
 * uses for any response code other than 1.
 */
package com.dorvarex.girgir.revenue.gift

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.lorranex.turnover.pay.base.IPayCallback
import giftproto.GiftSendResult
import protocolresult.FailResult

/**
 * [GiftUIService.sendGiftById] onFail 中的业务逻辑
 */
internal class SendGiftByIdOnFailAction(
    private val giftUIService: GiftUIService,
    private val failResult: FailResult,
    private val payCallback: IPayCallback<String>?,
    private val toUser: GirgirUser.UserInfo?,
    private val source: IPaySource,
    private val sendResultCallback: IDataCallback<GiftSendResult>?
) : Function0<Unit> {
    /**
     * Everything it needs was captured at construction, so running it later through postToMain
     * reads nothing more from the listener.
     */
    override fun invoke() {
        giftUIService.onSendGiftByIdFail(
            failResult.code,
            failResult.failReason,
            payCallback,
            toUser,
            source,
            sendResultCallback
        )
    }
}
