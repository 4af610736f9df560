package event

import tv.athena.core.sly.SlyMessage

/** A broadcast to a group (type and id), posted on the Sly bus by the channel service. */
class RevenueBroadcastEvent(
    val timestamp: Long,
    val serialGroupType: Long = 0L,
    val serialGroup: Long = 0L,
    val serverName: String = "",
    val funcName: String = "",
    val data: ByteArray = byteArrayOf()
) : SlyMessage {
    val groupId: Long get() = serialGroup
}
