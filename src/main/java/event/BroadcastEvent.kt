package event

import tv.athena.core.sly.SlyMessage

/** A broadcast from a server, posted on the Sly bus by the channel service. */
class BroadcastEvent(
    val uid: Long,
    val broadcastId: String = "",
    val serverName: String = "",
    val funcName: String = "",
    val data: ByteArray = byteArrayOf()
) : SlyMessage
