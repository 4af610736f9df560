package tv.athena.live.api.broadcast.bean

/**
 * How smoothly a live stream is published, as the server judged it.
 */
data class LivePublishQuality(val streamRoomId: String, val liveUid: String, val catTonLevel: CatTonLeval) {
    enum class CatTonLeval {
        NORMAL, WEAK, MEDIUM, HIGH
    }
}
