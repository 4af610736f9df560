package com.dorvarex.girgir.service.request

import com.google.protobuf.nano.MessageNano
import tv.athena.service.api.IMessageCallback

/** Where ProtocolService hands its requests: the app's RPC service. */
object RequestManager {
    fun <T : MessageNano> sendRequest(req: ProtocolRequest, callback: IMessageCallback<T>) =
        GirGirRpcService.sendRequest(req, callback)
}
