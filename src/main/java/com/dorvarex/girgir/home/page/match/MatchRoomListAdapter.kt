/*
 * Binds each room of the match room grid to its cell, filling the cover, title, host name and lock
 * icon from the room's server info.
 */
package com.dorvarex.girgir.home.page.match

import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.home.R

/** The match room grid: each room cell shows its cover, title and host. */
class MatchRoomListAdapter(data: MutableList<MultiItemEntity>) : BaseRoomListAdapter(data) {

    init {
        // Type 0 is the type MatchRoomItem reports; items of any other type have no layout
        // registered here.
        addItemType(0, R.layout.home_item_match_room)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // A non-room item, or a room without info, leaves the cell's views as they were.
        val room = (item as? MatchRoomItem)?.roomDetail ?: return
        GlideUtils.loadImage(helper.getView<ImageView>(R.id.iv_match_room_cover), room.coverUrl)
        helper.setText(R.id.tv_match_room_title, room.title)
            .setText(R.id.tv_match_room_host, room.hostUser?.nickName.orEmpty())
            .setGone(R.id.iv_match_room_lock, room.isLock)
    }
}
