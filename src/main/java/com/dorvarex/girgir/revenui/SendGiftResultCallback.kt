/*
 * Passes a loaded gift-send result into onSendGiftResult. That method and the failure callback
 * both have empty bodies, so neither outcome changes any state.
 */
package com.dorvarex.girgir.revenui

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult

/**
 * <p> 发送礼物结果回调
 */
class SendGiftResultCallback internal constructor() : IDataCallback<SendGiftResult?> {

    override fun onDataLoaded(t: SendGiftResult?) {
        onSendGiftResult(t)
    }

    fun onSendGiftResult(result: SendGiftResult?) {
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
    }

}
