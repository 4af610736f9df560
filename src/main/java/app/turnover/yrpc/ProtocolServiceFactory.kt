package app.turnover.yrpc

import com.lorranex.turnover.protocol.IProtocolService

/** Makes the turnover protocol service: calls of TurnoverSvcYrpcService over the sender. */
class ProtocolServiceFactory private constructor() {
    fun create(): IProtocolService = TurnoverRpcService()

    companion object {
        @JvmStatic
        val instance: ProtocolServiceFactory by lazy { ProtocolServiceFactory() }
    }
}
