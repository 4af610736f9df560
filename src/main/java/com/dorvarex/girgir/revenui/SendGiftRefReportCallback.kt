/*
 * Reports one gift send to VideoReporter as "1" on success and "0" on failure. The gift is read
 * through a Ref.ObjectRef only when the callback fires. So the GiftInfo the ref holds at that
 * moment decides the reported type, not the one it held when this callback was built.
 */
package com.dorvarex.girgir.revenui

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.video.VideoReporter
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import kotlin.jvm.internal.Ref

/**
 * Reports whether sending the referenced gift succeeded ("1") or failed ("0").
 */
class SendGiftRefReportCallback internal constructor(private val giftBeanRef: Ref.ObjectRef<GiftInfo>) : IDataCallback<SendGiftResult?> {

    override fun onDataLoaded(t: SendGiftResult?) {
        reportSuccess(t)
    }

    /**
     * The result argument is not read; only the referenced gift's type is reported.
     */
    fun reportSuccess(result: SendGiftResult?) {
        VideoReporter.reportSendGift("1", giftBeanRef.element.type)
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        VideoReporter.reportSendGift("0", giftBeanRef.element.type)
    }

}
