/*
 * Failure callback for the accost gift send request. It logs the failure code and reason, then
 * posts a SendAccostGiftFailAction to the main thread through GiftUIService, so the follow-up work
 * runs there.
 */
package com.dorvarex.girgir.revenue.gift

import android.content.Context
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.protocol.IFail
import ProtocolTypes.FailResult
import logging.LogUtil
import consume.GiftSendResult

class SendAccostGiftFailCallback(
        private val service: GiftUIService,
        private val context: Context?,
        private val callback: IDataCallback<GiftSendResult>?
) : IFail {

    /**
     * 打赏礼物请求接口回调
     *
     */
    override fun onFail(failResult: FailResult, e: Exception?) {
        LogUtil.info("GiftUIService", "sendAccostGift sendGiftToUser fail,code:${failResult.code},failReason:${failResult.failReason}")
        // The exception e is not passed on; only failResult reaches the action.
        service.postToMain(SendAccostGiftFailAction(failResult, context, service, callback))
    }
}
