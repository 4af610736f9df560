package tv.athena.live.api.videoarea

/**
 * How the live stream is published and played.
 */
enum class LivePublishPlayType {
    LIVE_PUBLISH_MULTI_INTERACT
}
