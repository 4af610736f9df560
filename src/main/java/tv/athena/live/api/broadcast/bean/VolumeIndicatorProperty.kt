package tv.athena.live.api.broadcast.bean

/**
 * Whether a player reports its volume, how often (ms), and to whom (volume, position in ms).
 */
class VolumeIndicatorProperty(
    val enable: Boolean,
    val interval: Int,
    val callback: ((Long, Long) -> Unit)? = null
)
