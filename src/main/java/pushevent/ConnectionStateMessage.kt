package pushevent

import com.irpcservice.IRPCService
import tv.athena.core.sly.SlyMessage

/** The group chat's RPC channel changed its connection state (posted on the Sly bus). */
class ConnectionStateMessage(
    val request: Any?,
    val response: Any?,
    val state: IRPCService.ConnectionState,
    val authBean: Any?
) : SlyMessage
