/*
 * Supplies IRoomMusicPlayApi through the Axis provider contract, returning a fresh
 * RoomMusicPlayApiImpl from every buildAxisPoint call.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.music.provider.RoomMusicPlayApiImpl
import tv.athena.core.axis.AxisProvider

class `IRoomMusicPlayApi$$AxisBinder` : AxisProvider<IRoomMusicPlayApi> {
    override fun buildAxisPoint(clazz: Class<IRoomMusicPlayApi>): IRoomMusicPlayApi {
        return RoomMusicPlayApiImpl()
    }
}
