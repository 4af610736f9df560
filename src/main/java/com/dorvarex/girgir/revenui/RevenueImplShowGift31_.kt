/*
 * Reports one gift send to VideoReporter with the type of the GiftInfo captured at construction. A
 * loaded result goes through reportSuccess and reports "1". An unavailable result reports "0". The
 * result object, error code and description are never read.
 */
package com.dorvarex.girgir.revenui

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.video.VideoReporter
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult

/**
 * Reports whether sending the gift succeeded ("1") or failed ("0").
 */
class RevenueImplShowGift31_ internal constructor(private val giftInfo: GiftInfo) : IDataCallback<SendGiftResult?> {

    override fun onDataLoaded(t: SendGiftResult?) {
        reportSuccess(t)
    }

    /**
     * Also public, so a caller can report success directly; the result argument is ignored.
     */
    fun reportSuccess(result: SendGiftResult?) {
        VideoReporter.reportSendGift("1", giftInfo.type)
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        VideoReporter.reportSendGift("0", giftInfo.type)
    }

}
