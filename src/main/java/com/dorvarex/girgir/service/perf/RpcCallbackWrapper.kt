/*
 * Wraps an IMessageCallback so that GirGirRpcMonitor is told, under the given context, when the
 * call starts and whether it failed or succeeded, before the wrapped callback receives the same
 * result; get simply delegates.
 */
package com.dorvarex.girgir.service.perf

import com.google.protobuf.nano.MessageNano
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.ServiceFailResult
import rpc.ServiceResponse

class RpcCallbackWrapper<T : MessageNano> constructor(
    val context: String,
    val callBack: IMessageCallback<T>
) : IMessageCallback<T> {

    init {
        // The start is reported on construction, so it is timed from when the wrapper is built.
        GirGirRpcMonitor.instance.onRpcStart(context)
    }

    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        GirGirRpcMonitor.instance.onRpcFailure(context)
        callBack.onMessageFail(errorCode, e)
    }

    override fun onMessageSuccess(response: ServiceResponse<T>) {
        GirGirRpcMonitor.instance.onRpcSuccess(context)
        callBack.onMessageSuccess(response)
    }

    override fun get(): T {
        return callBack.get()
    }
}
