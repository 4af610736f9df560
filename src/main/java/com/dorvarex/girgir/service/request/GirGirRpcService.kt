/*
 * Contexts come from one process-wide counter, so concurrent calls to the same function still get
 * distinct names. A request with no message is failed through its callback before anything is
 * sent. The RequestCallback overload wraps the simpler callback into an IMessageCallback whose
 * get() builds the empty response by reflection. sendRequest and send only forward to request.
 */
package com.dorvarex.girgir.service.request

import android.util.Log
import com.dorvarex.girgir.service.perf.RpcCallbackWrapper
import com.google.protobuf.nano.MessageNano
import java.lang.reflect.ParameterizedType
import java.util.concurrent.atomic.AtomicLong
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.Svc

/**
 * Sends the app's requests to the servers through the service layer ([Svc]). Each request gets
 * the context "<functionName>_<n>", by which the RPC monitor times it, and carries the common
 * headers of [RpcRequest].
 */
object GirGirRpcService {
    private const val TAG = "GirGirRpcService"

    /**
     * The counter starts at 0, so the first context ends in _1.
     */
    private val sequence = AtomicLong()

    val instance: GirGirRpcService
        get() = this

    interface CallBack<T : MessageNano> : IMessageCallback<T>

    fun <T : MessageNano> request(req: RpcRequest<*>, callback: IMessageCallback<T>) {
        val context = "${req.functionName}_${sequence.incrementAndGet()}"
        val param = req.reqParam
        if (param == null) {
            Log.e(TAG, "no request message in $req")
            // This failure is delivered at once on the calling thread, with code -1, and no
            // context is sent.
            callback.onMessageFail(ServiceFailResult(-1, 0, 0, resultDesc = "no request message"), null)
            return
        }
        Svc.send(context, req.serverName, req.functionName, param, RpcRequest.headers(),
            RpcCallbackWrapper(context, callback))
    }

    /** The response type is read from the callback's declared type argument. */
    fun <T : MessageNano> request(req: RpcRequest<*>, callback: RequestCallback<T>) {
        request(req, object : IMessageCallback<T> {
            // get() builds a fresh response through newResponse each time it is asked.
            override fun get(): T = newResponse(callback)

            override fun onMessageSuccess(response: MessageResponse<T>) {
                callback.onSuccessResponse(response.rsp)
            }

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                // Only the code and message of the failure reach the callback. The exception is
                // dropped.
                callback.onErrorResponse(res.code, res.message)
            }
        })
    }

    fun <T : MessageNano> sendRequest(req: RpcRequest<*>, callback: IMessageCallback<T>) = request(req, callback)

    fun <T : MessageNano> send(req: RpcRequest<*>, callback: IMessageCallback<T>) = request(req, callback)

    @Suppress("UNCHECKED_CAST")
    private fun <T : MessageNano> newResponse(callback: RequestCallback<T>): T {
        // The loop walks the callback's class and its superclasses, checking only the interfaces
        // each one declares directly. For object : RequestCallback<FooRsp>, FooRsp is built. A
        // type variable as the argument fails the cast below.
        var type: Class<*>? = callback.javaClass
        while (type != null) {
            for (itf in type.genericInterfaces) {
                if (itf is ParameterizedType && itf.rawType == RequestCallback::class.java) {
                    val arg = itf.actualTypeArguments[0]
                    val cls = (if (arg is ParameterizedType) arg.rawType else arg) as Class<*>
                    // The response class needs a no-argument constructor for this to work.
                    return cls.getDeclaredConstructor().newInstance() as T
                }
            }
            type = type.superclass
        }
        // This is reached when neither the class nor any superclass declares RequestCallback
        // directly.
        throw IllegalArgumentException("cannot tell the response type of $callback")
    }
}
