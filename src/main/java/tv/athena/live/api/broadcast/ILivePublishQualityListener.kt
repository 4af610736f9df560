package tv.athena.live.api.broadcast

import tv.athena.live.api.broadcast.bean.LivePublishQuality

/**
 * Told how smoothly the live stream is being published.
 */
interface ILivePublishQualityListener {
    fun notifyLivePublishQuality(quality: LivePublishQuality)
}
