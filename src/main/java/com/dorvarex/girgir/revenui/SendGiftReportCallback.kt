/*
 * Reports one gift send to VideoReporter with the type of the GiftInfo fixed at construction.
 * onDataLoaded forwards to reportSuccess, which sends "1". onDataNotAvailable sends "0". Neither
 * the result nor the error details are used.
 */
package com.dorvarex.girgir.revenui

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.video.VideoReporter
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult

/**
 * Reports whether sending the gift succeeded ("1") or failed ("0").
 */
class SendGiftReportCallback internal constructor(private val giftInfo: GiftInfo) : IDataCallback<SendGiftResult?> {

    override fun onDataLoaded(t: SendGiftResult?) {
        reportSuccess(t)
    }

    /**
     * Public, so it can be called directly; the result argument is ignored.
     */
    fun reportSuccess(result: SendGiftResult?) {
        VideoReporter.reportSendGift("1", giftInfo.type)
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        VideoReporter.reportSendGift("0", giftInfo.type)
    }

}
