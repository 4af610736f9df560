package tv.athena.live.api.wath

/** Whether a mic's user is live. */
enum class LiveStatus {
    IDLE,
    LIVING
}
