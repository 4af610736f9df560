/*
 * Holds the process-wide live platform settings in a single, eagerly created instance. init stores
 * the config, and the five-argument form also stores the log delegate; until init runs,
 * livePlatformConfig reads null.
 */
package tv.athena.live.basesdk.liveroom

import android.app.Application
import tv.athena.live.api.ChannelSDKConfig
import tv.athena.live.api.ISimpleLogDelegate
import tv.athena.live.api.LivePlatformConfig

/**
 * The live platform's settings for this process, given once at start.
 */
class LivePlatformSdk private constructor() {
    var livePlatformConfig: LivePlatformConfig? = null
        private set

    var logDelegate: ISimpleLogDelegate? = null
        private set

    val appId: String
        get() = livePlatformConfig?.appId ?: ""

    fun init(
        context: Application, appid: String, channelBroadcastGroupType: String,
        channelSDKConfig: ChannelSDKConfig, delegate: ISimpleLogDelegate
    ) {
        // The delegate is stored before the config, so it is already set once livePlatformConfig
        // becomes non-null.
        logDelegate = delegate
        init(LivePlatformConfig(context, appid, channelBroadcastGroupType, channelSDKConfig))
    }

    /**
     * Leaves logDelegate as it was, so a caller using only this form has no delegate unless the
     * five-argument init ran earlier.
     */
    fun init(config: LivePlatformConfig) {
        livePlatformConfig = config
    }

    companion object {
        private val instance = LivePlatformSdk()

        @JvmStatic
        fun getInstance(): LivePlatformSdk = instance
    }
}
