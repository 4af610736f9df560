package com.dorvarex.girgir.im.ui.chat

import app.log.LogFacade
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import consume.GiftSendResult

/**
 * The unlock gift of a video-unlock invitation ([UnblockVideoGiftAction]) sent: one of it shows in
 * the chat as a gift given. A failure (a balance too small offers the charge) leaves the chat as it is.
 */
class UnblockVideoGiftCallback(private val fragment: ChatFragment, private val data: MsgWithUser) : IDataCallback<GiftSendResult> {

    override fun onDataLoaded(data: GiftSendResult) {
        val gift = this.data.msg.unblockVideoInfo?.ungBlockGiftInfo ?: return
        val viewModel = fragment.viewModel ?: return
        viewModel.dispatchSendEvent(Msg(viewModel.targetUid).apply {
            giftInfo = gift.copy(giftNum = 1).also { it.isAutoAward = true }
        })
    }

    override fun onDataNotAvailable(code: Int, msg: String) {
        LogFacade.info(fragment.logTag, "unblock video gift fail $code $msg")
    }
}
