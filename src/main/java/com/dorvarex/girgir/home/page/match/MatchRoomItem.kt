package com.dorvarex.girgir.home.page.match

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirLiveplay

/** A room cell of the match room grid (type 0): the room the server lists. */
class MatchRoomItem(val roomDetail: GirgirLiveplay.RoomInfoV2?) : MultiItemEntity {
    override fun getItemType(): Int = 0
}
