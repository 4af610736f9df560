package com.dorvarex.girgir.service.request

import com.google.protobuf.nano.MessageNano
import tv.athena.service.api.IMessageCallback

/** Where ProtocolService hands its requests: the app's RPC service. */
object RequestManager {
    fun <T : MessageNano> sendRequest(req: ProtocolRequest, callback: IMessageCallback<T>) =
        GirGirRpcService.sendRequest(req, callback)

    /** The voice room the user is in (0: none), set when a room is entered or comes back from minimize. */
    @Volatile
    var roomSid: Long = 0L
        private set

    fun onEnterRoom(engine: Any?, sid: Long) {
        roomSid = sid
    }
}
