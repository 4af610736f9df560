package event

import tv.athena.core.sly.SlyMessage
import tv.athena.service.api.ConnectStatus

/** The channel to the servers changed its state to [status] (posted on the Sly bus). */
class ResourceHelper(val status: ConnectStatus) : SlyMessage {
    override fun toString(): String = "ConnectStatus($status)"
}
