/*
 * ISuccess callback for a regular gift send. It logs the raw response, then posts a
 * SendGiftSuccessAction to the main thread through GiftUIService, carrying the response and the
 * captured send context.
 */
package com.dorvarex.girgir.revenue.gift

import android.content.Context
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.protocol.ISuccess
import logging.LogUtil
import ProtocolTypes.ApiResponse
import consume.GiftSendResult

class SendGiftSuccessCallback(
        private val service: GiftUIService,
        private val callback: IDataCallback<GiftSendResult>?,
        private val toUser: GirgirUser.UserInfo?,
        private val showGiftDialogCallback: Runnable?,
        private val channelId: Int,
        private val giftInfo: GiftInfo,
        private val autoBuy: Boolean?,
        private val context: Context
) : ISuccess<GiftSendResult> {

    override fun onSuccess(result: ApiResponse<GiftSendResult>) {
        LogUtil.info("GiftUIService", "sendGift sendGiftToUser resp,result:$result")

        // No code check happens here. A delivered response with a code other than 1 still goes to
        // SendGiftSuccessAction, which routes it to the failure handler.
        service.postToMain(
            SendGiftSuccessAction(
                result,
                callback,
                service,
                toUser,
                showGiftDialogCallback,
                channelId,
                giftInfo,
                autoBuy,
                context
            )
        )
    }
}
