package tv.athena.live.api.wath.bean

/** A mic's stream: its user, the stream id and its media type (0 audio+video, 1 audio, 2 video). */
data class LineStreamInfo(
    val uid: Long = 0L,
    val streamId: String = "",
    val mediaType: Int = 0
)
