package tv.athena.live.channel

import tv.athena.core.sly.SlyMessage

/**
 * @param status Int   0: 进入房间
 */
data class RoomStatusEvent(val status: Int, val streamRoomId : String) : SlyMessage
