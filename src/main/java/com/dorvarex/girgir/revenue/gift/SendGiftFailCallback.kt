/*
 * IFail callback for a regular gift send. It keeps the send context (receiver, dialog callback,
 * channel, result callback and gift). On failure it wraps that context with the FailResult in a
 * SendGiftFailAction and posts it to the main thread through GiftUIService.
 */
package com.dorvarex.girgir.revenue.gift

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.protocol.IFail
import ProtocolTypes.FailResult
import consume.GiftSendResult

class SendGiftFailCallback(
        private val service: GiftUIService,
        private val toUser: GirgirUser.UserInfo?,
        private val showGiftDialogCallback: Runnable?,
        private val channelId: Int,
        private val sendResultCallback: IDataCallback<GiftSendResult>?,
        private val giftInfo: GiftInfo
) : IFail {

    /**
     * The exception e is dropped; the failure handling relies on failResult alone.
     */
    override fun onFail(failResult: FailResult, e: Exception?) {
        service.postToMain(
            SendGiftFailAction(
                service,
                failResult,
                toUser,
                showGiftDialogCallback,
                channelId,
                sendResultCallback,
                giftInfo
            )
        )
    }
}
