package tv.athena.live.api.videoarea

/**
 * Where a seat's video sits in the mixed video: its seat index, position and size in pixels.
 */
data class VideoPositionWrapper(
    val index: Int = 0,
    val x: Int = 0,
    val y: Int = 0,
    val width: Int = 0,
    val height: Int = 0
)
