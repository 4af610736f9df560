/*
 * Success callback for the Consume6Request from sendGiftById. It logs the raw response, then wraps
 * it with the captured result callback, pay callback, receiver and source into a
 * SendGiftByIdOnSuccessAction and hands that to giftUIService.postToMain, so the code check and
 * the callbacks happen in the action, not in this listener.
 */
package com.dorvarex.girgir.revenue.gift

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.protocol.ISuccess
import giftproto.Consume6Request
import giftproto.GiftSendResult
import log.LogUtil
import protocolresult.ApiResponse

/**
 * [GiftUIService.sendGiftById] 的 [Consume6Request] 的回调中 [ISuccess.onSuccess]
 */
internal class SendGiftByIdSuccessListener(
    private val giftUIService: GiftUIService,
    private val sendResultCallback: IDataCallback<GiftSendResult>?,
    private val payCallback: IPayCallback<String>?,
    private val toUser: GirgirUser.UserInfo?,
    private val source: IPaySource
) : ISuccess<GiftSendResult> {
    override fun onSuccess(response: ApiResponse<GiftSendResult>) {
        // The whole ApiResponse is logged, including responses with a code other than 1 that the
        // action later treats as failures.
        LogUtil.info("GiftUIService", "sendGiftById sendGiftToUser success,result:$response")
        giftUIService.postToMain(
            SendGiftByIdOnSuccessAction(
                response,
                sendResultCallback,
                giftUIService,
                payCallback,
                toUser,
                source
            )
        )
    }

}
