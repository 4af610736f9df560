/*
 * Sends the unlock gift named by an unlock-video message at an adapter position. The gift result
 * goes to UnblockVideoGiftCallback together with that message.
 */
package com.dorvarex.girgir.im.ui.chat

import app.axis.AxisServices
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingAdapter
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService

/**
 * 解锁视频聊天消息 送礼
 *
 * @param position Adapter中的位置
 */
class UnblockVideoGiftAction(
    private val fragment: ChatFragment,
    private val adapter: PagingAdapter<*>,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        // The position is checked against the adapter's current item count, and an out-of-range
        // position does nothing.
        if (position < 0 || position >= adapter.itemCount) {
            return
        }

        val dataTmp = adapter.getData(position)
        val data = dataTmp as MsgWithUser

        // 赠送礼物
        if (data.msg.msgType == MsgType.UNBLOCK_VIDEO) {
            // 赠送礼物
            AxisServices.getService(IGiftUIService::class.java)?.sendGiftById(
                fragment.requireActivity(),
                fragment.viewModel?.userLiveData?.value?.covertToUserInfo(),
                data.msg.unblockVideoInfo?.ungBlockGiftInfo?.propsId ?: 0, 2018,
                1, UnblockVideoGiftCallback(fragment, data),
                null,
                if (AxisServices.getService(IVideoChatService::class.java)?.isVideo().isTrue()) {
                    // The pay source follows whether the video chat service reports video. It
                    // falls back to the audio source when the service is missing or reports false.
                    IPaySource.UNLOCKVIDEO
                } else {
                    IPaySource.UNLOCKAUDIO
                }
            )
        }
    }
}
