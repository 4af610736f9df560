/*
 * Deferred success step of sendGiftById, built by SendGiftByIdSuccessListener and run via
 * postToMain. A transport-level success still carries a business code, so this action splits the
 * response into either a delivered result or the shared failure path.
 */
package com.dorvarex.girgir.revenue.gift

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.lorranex.turnover.pay.base.IPayCallback
import giftproto.GiftSendResult
import protocolresult.ApiResponse

/**
 * [GiftUIService.sendGiftById] onSuccess 中的业务逻辑
 */
internal class SendGiftByIdOnSuccessAction(
    private val response: ApiResponse<GiftSendResult>,
    private val sendResultCallback: IDataCallback<GiftSendResult>?,
    private val giftUIService: GiftUIService,
    private val payCallback: IPayCallback<String>?,
    private val toUser: GirgirUser.UserInfo?,
    private val source: IPaySource
) : Function0<Unit> {
    override fun invoke() {
        // Only code 1 counts as sent. For example, code 1 calls onDataLoaded(response.data), while
        // any other code goes to onSendGiftByIdFail with that code and its failReason.
        if (response.code == 1) {
            sendResultCallback?.onDataLoaded(response.data)
        } else {
            giftUIService.onSendGiftByIdFail(
                response.code,
                response.failReason,
                payCallback,
                toUser,
                source,
                sendResultCallback
            )
        }
    }
}
