package tv.athena.service.api.event

import tv.athena.core.sly.SlyMessage

/**
 * A message the server broadcast to a group this app subscribed to: to the numeric group
 * [serialGroup] of type [serialGroupType], or to the named group [broadcastId]. Posted on the Sly
 * bus; the callers' other names for its parts read the same fields.
 */
class BroadcastEvent(
    val timestamp: Long,
    val serialGroupType: Long = 0L,
    val serialGroup: Long = 0L,
    val serverName: String,
    val funcName: String,
    val data: ByteArray,
    val broadcastId: String = ""
) : SlyMessage {
    val uid: Long get() = timestamp
    val serviceName: String get() = serverName
    val type: String get() = serverName
    val category: String get() = serverName
    val subType: String get() = funcName
    val action: String get() = funcName
    val methodName: String get() = funcName
    val groupType: Long get() = serialGroupType
    val groupId: Long get() = serialGroup
    val functionName: String get() = funcName
    val module: String get() = serverName
    val command: String get() = funcName
    val eventName: String get() = funcName
    val payload: ByteArray get() = data
    val sid: Long get() = serialGroup
    val first: String get() = serverName
    val second: String get() = funcName
    val third: ByteArray get() = data

    override fun toString(): String =
        "Broadcast($serverName/$funcName, group=$serialGroupType/$serialGroup$broadcastId, ${data.size} bytes)"
}

typealias ServiceBroadcastEvent = BroadcastEvent

/** The room data (its seat applicants) the server broadcast to the room. */
typealias RoomDataChangeEvent = BroadcastEvent
