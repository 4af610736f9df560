package com.dorvarex.girgir.revenue.gift

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.lorranex.turnover.gift.bean.GiftInfo
import consume.GiftSendResult
import logging.LogUtil

/**
 * The result of an IM gift send ([GiftUIService.sendIMGift]) for the chat: receiver, gift, count, the
 * svga flag and a status, 0 when the gift was sent, else the failure code.
 */
internal class IMGiftSendCallback(
        private val isBatch: Boolean,
        private val count: Int,
        private val onSend: ((UserInfo?, GiftInfo?, Int?, Boolean?, Int?) -> Unit)?,
        private val toUser: UserInfo?,
        private val giftInfo: GiftInfo?,
        private val isOnlySvga: Boolean
) : IDataCallback<GiftSendResult> {
    override fun onDataLoaded(data: GiftSendResult) {
        LogUtil.info("GiftUIService", "sendIMGift success batch:$isBatch count:$count")
        onSend?.invoke(toUser, giftInfo, count, isOnlySvga, 0)
    }

    override fun onDataNotAvailable(code: Int, msg: String) {
        LogUtil.info("GiftUIService", "sendIMGift fail $code $msg")
        onSend?.invoke(toUser, giftInfo, count, isOnlySvga, code)
    }
}
