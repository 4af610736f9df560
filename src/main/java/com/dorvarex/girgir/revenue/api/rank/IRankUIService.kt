package com.dorvarex.girgir.revenue.api.rank

import android.content.Context

/** The room's contribution rank: type 1 for the seat-list room, 2 otherwise. */
interface IRankUIService {
    fun showRoomRankDialog(context: Context, sid: Long, type: Int)
}
