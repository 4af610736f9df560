package com.dorvarex.girgir.home.page.match

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.protobuf.nano.MessageNano

/** Rooms are the same room by sid, and unchanged while the server's room info is the same. */
class MatchRoomDiffCallback(list: MutableList<MultiItemEntity>) : BaseQuickDiffCallback<MultiItemEntity>(list) {

    override fun areItemsTheSame(oldItem: MultiItemEntity, newItem: MultiItemEntity): Boolean =
        oldItem.itemType == newItem.itemType &&
            (oldItem as? MatchRoomItem)?.roomDetail?.sid == (newItem as? MatchRoomItem)?.roomDetail?.sid

    override fun areContentsTheSame(oldItem: MultiItemEntity, newItem: MultiItemEntity): Boolean =
        MessageNano.messageNanoEquals((oldItem as? MatchRoomItem)?.roomDetail, (newItem as? MatchRoomItem)?.roomDetail)
}
