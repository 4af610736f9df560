package com.dorvarex.girgir.revenue.gift

import android.content.Context
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.protocol.ISuccess
import consume.GiftSendResult
import logging.LogUtil
import protocolresult.ApiResponse

/** The answer to an accost gift send ([GiftUIService.sendAccostGift]), handed on on the main thread. */
class SendAccostGiftSuccessCallback(
        private val service: GiftUIService,
        private val callback: IDataCallback<GiftSendResult>?,
        private val context: Context?
) : ISuccess<GiftSendResult> {
    override fun onSuccess(response: ApiResponse<GiftSendResult>) {
        LogUtil.info("GiftUIService", "sendAccostGift sendGiftToUser resp,result:$response")
        service.postToMain {
            // As for other sends, only code 1 is a success; any other code goes to the failure handler.
            if (response.code == 1) {
                callback?.onDataLoaded(response.data)
            } else {
                service.handleSendGiftFailStatic(response.code, response.msg, null, null, 2015, callback, null)
            }
        }
    }
}
