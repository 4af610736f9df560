package push

import tv.athena.core.sly.SlyMessage

/**
 * A unicast from a server, posted on the Sly bus by the channel service: which service and
 * function sent it, and its body. Callers also read the service as [service], [bizName] or
 * [subType], the function as [type], [method] or [name], the body as [payload].
 */
class PushMessage(
    val uid: Long,
    val serverName: String = "",
    val funcName: String = "",
    val data: ByteArray = byteArrayOf()
) : SlyMessage {
    constructor(service: String, type: String, payload: ByteArray, uid: Long) : this(uid, service, type, payload)

    val timestamp: Long get() = uid
    val service: String get() = serverName
    val bizName: String get() = serverName
    val subType: String get() = serverName
    val type: String get() = funcName
    val method: String get() = funcName
    val name: String get() = funcName
    val payload: ByteArray get() = data

    override fun toString() = "PushMessage(uid=$uid, serverName=$serverName, funcName=$funcName, ${data.size} bytes)"
}
