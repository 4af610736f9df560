/*
 * Holds the string and number constants used for results and report URIs. The URI values are built
 * from the SDK's appId when the object is first accessed, so the appId the SDK instance returns at
 * that moment stays in every URI for the rest of the process.
 */
package tv.athena.live.constants

import tv.athena.live.basesdk.liveroom.LivePlatformSdk

object HiidoConstants {
    const val RESULT_SUCCESS = "0"
    const val RESULT_ERROR_CDN_PLAYER = "error_cdn_player_"
    const val ERRORINFO_TOPIC = "errorinfo"
    const val RESULT_TIMEOUT = "live_room_timeout"

    const val SERVICE_CHANNEL_RESULT_FAILED = "-100"
    const val SERVICE_CHANNEL_RETRY_RESULT_FAILED = "service_channel_retry_error"

    const val RESULT_STOP_LIVE_VIDEO = "stop_live_video"
    const val RESULT_STOP_LIVE_AUDIO = "stop_live_audio"
    const val RESULT_STOP_THUNDER_PLAYER = "stop_thunder_player"
    const val RESULT_STOP_CDN_PLAYER = "stop_cdn_player"
    const val RESULT_STOP_CDN_PLAYER_SWIPE_CANNEL = "stop_cdn_player_swipe_cannel"
    const val RESULT_LEAVE_ROOM = "leave_room"

    const val SCODE = 50333

    /**
     * These are plain vals, not const, because their values depend on the appId read at runtime.
     */
    val URI_JOIN_ROOM = LivePlatformSdk.getInstance().appId +
            "/android/live/joinroom"
    val URI_START_LIVE_FOR_VIDEO = LivePlatformSdk.getInstance().appId +
            "/android/live/startlive/video"
    val URI_START_LIVE_FOR_AUDIO = LivePlatformSdk.getInstance().appId +
            "/android/live/startlive/audio"
    val URI_THUNDER_PLAY = LivePlatformSdk.getInstance().appId +
            "/android/live/thunderplay"
    val URI_CDN_PLAY = LivePlatformSdk.getInstance().appId +
            "/android/live/"
    val URI_REGISTER_STREAM_ROOM_ID = LivePlatformSdk.getInstance().appId +
            "/android/live/registerBroadcastByStreamRoomId"
    val URI_ERROR_INFO = LivePlatformSdk.getInstance().appId +
            "/android/live/errorinfo"
    @JvmStatic
    val URI_SUBSCRIBEBROADCAST = LivePlatformSdk.getInstance().appId +
            "/android/live/subscribeBroadcast"
    @JvmStatic
    val URI_SUBSCRIBESTRBROADCAST = LivePlatformSdk.getInstance().appId +
            "/android/live/subscribeStrBroadcast"
    @JvmStatic
    val URI_NTP = LivePlatformSdk.getInstance().appId +
            "/android/ntp"


}
