package com.duowan.voice.videochat.api

import java.io.Serializable

/**
 * Parameters of a 1v1 call or room visit. isCall is true on the calling side.
 */
data class ChatParams(
    val isCall: Boolean,
    val targetUid: Long,
    var sid: Long,
    val businessType: BusinessType = BusinessType.VIDEO_1V1,
    val autoAnswer: Boolean = false,
    var from: VideoChatFrom = VideoChatFrom.INVITE_FROM_IM,
    var playType: Int = 0,
    var isAutoAccept: Boolean = false,
    var matchId: Long = 0L,
    var roomFrom: RoomFrom = RoomFrom.ROOM_LIST,
    var shareFromUid: Long = 0L
) : Serializable {
    val isVideo: Boolean get() = businessType.isVideo
}
