package tv.athena.live.api

import android.app.Application

/**
 * How the live platform is set up: the app, its id and the broadcast group type of its channels.
 */
class LivePlatformConfig(
    val context: Application,
    val appId: String,
    val channelBroadcastGroupType: String = "0",
    val channelSDKConfig: ChannelSDKConfig = ChannelSDKConfig()
)
