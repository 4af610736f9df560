/*
 * Receives the failure callback of the Consume6Request sent by GiftUIService.sendGiftById. It
 * forwards the failure, with the captured pay callback, receiver, source and result callback, to a
 * SendGiftByIdOnFailAction, which is handed to giftUIService.postToMain rather than invoked here.
 */
package com.dorvarex.girgir.revenue.gift

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.protocol.IFail
import giftproto.Consume6Request
import giftproto.GiftSendResult
import protocolresult.FailResult

/**
 * [GiftUIService.sendGiftById] 的 [Consume6Request] 的回调中 [IFail.onFail]
 */
internal class SendGiftByIdFailListener(
    private val giftUIService: GiftUIService,
    private  val payCallback: IPayCallback<String>?,
    private val toUser: GirgirUser.UserInfo?,
    private val source: IPaySource,
    private val sendResultCallback: IDataCallback<GiftSendResult>?
) : IFail {
    /**
     * The exception argument is dropped, and only failResult's code and failReason reach
     * onSendGiftByIdFail through the action.
     */
    override fun onFail(failResult: FailResult, exception: Exception?) {
        giftUIService.postToMain(
            SendGiftByIdOnFailAction(
                giftUIService,
                failResult,
                payCallback,
                toUser,
                source,
                sendResultCallback
            )
        )
    }
}
