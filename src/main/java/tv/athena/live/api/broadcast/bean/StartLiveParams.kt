package tv.athena.live.api.broadcast.bean

import tv.athena.live.api.IDataCallback

/**
 * What starting a live needs. The voice room names it by title, cover, business type, setting
 * ticket and media type; the blind-date room by room title, cover, announcement, seat type,
 * channel name, sid, live mode (0 video, 1 voice) and channel type.
 */
class StartLiveParams(
    val title: String = "",
    val coverUrl: String = "",
    val bizCode: String = "",
    val bizType: Int = 0,
    val settingTicket: String = "",
    val mediaType: Int = 0,
    val liveJoinCallback: IDataCallback<Int>? = null,
    val roomTitle: String = "",
    val announcement: String = "",
    val seatType: Int = 0,
    val channelName: String = "",
    val sid: Int? = null,
    val callback: IDataCallback<Int>? = null,
    val liveMode: Int = 0,
    val channelType: Int = 0
)
