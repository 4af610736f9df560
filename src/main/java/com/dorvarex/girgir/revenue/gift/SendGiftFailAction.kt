/*
 * Main-thread action for a failed regular gift send: it forwards the failure code and reason,
 * together with the captured send context, to GiftUIService.handleSendGiftFailStatic.
 */
package com.dorvarex.girgir.revenue.gift

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import ProtocolTypes.FailResult
import consume.GiftSendResult

/**
 * 送礼失败Action
 */
internal class SendGiftFailAction(
        private val service: GiftUIService,
        private val failResult: FailResult,
        private val toUser: GirgirUser.UserInfo?,
        private val showGiftDialogCallback: Runnable?,
        private val channelId: Int,
        private val sendResultCallback: IDataCallback<GiftSendResult>?,
        private val giftInfo: GiftInfo
) : () -> Unit {

    /**
     * Only code and failReason are read from failResult; every other argument is passed exactly as
     * captured.
     */
    override fun invoke() {
        service.handleSendGiftFailStatic(failResult.code, failResult.failReason, toUser, showGiftDialogCallback, channelId, sendResultCallback, giftInfo)
    }
}
