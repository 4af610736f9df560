/*
 * Serializes a protobuf request, sends it through the RPC service held by ZenlaRaService and
 * routes the reply bytes or error to a ProtoCallback, which parses them. With no service set it
 * fails at once with code -1.
 */
package com.norvino.zenlara.service

import app.log.LogFacade
import com.google.protobuf.MessageLite
import com.irpcservice.RPCParam

/** Sends a group-chat request over the RPC channel that [ZenlaRaService] holds. */
object ChatServiceCaller {
    private const val TAG = "ChatServiceCaller"

    fun request(
        req: MessageLite,
        serviceName: String,
        funcName: String,
        headers: Map<String, String>?,
        callback: ProtoCallback<*>
    ) {
        val rpc = ZenlaRaService.rpcService
        if (rpc == null) {
            LogFacade.info(TAG, "$serviceName/$funcName: no rpc service")
            callback.deliverFailure(-1, "no rpc service")
            return
        }
        val param = RPCParam.Builder(serviceName)
            .setFuncName(funcName)
            .setHeaders(headers)
            .setProtoType("application/proto")
            .setProtoData(req.toByteArray())
            .build()
        // The body's bytes, possibly null, go to deliver; a failure passes the code's value and
        // description on.
        rpc.rpc(param, { _, _, message ->
            callback.deliver(message.body?.data)
        }, { _, _, code, _ ->
            LogFacade.info(TAG, "$serviceName/$funcName failed $code")
            callback.deliverFailure(code.value, code.desc)
        })
    }
}
