package tv.athena.live.basesdk.config

import tv.athena.live.basesdk.liveroom.LivePlatformSdk

/**
 * Settings the live platform's data layer reads.
 */
object BaseDataConfig {
    /** The broadcast group type the room's channel broadcasts are subscribed under. */
    @JvmStatic
    fun getBroadcastType(): Int =
        LivePlatformSdk.getInstance().livePlatformConfig?.channelBroadcastGroupType?.toIntOrNull() ?: 0
}
