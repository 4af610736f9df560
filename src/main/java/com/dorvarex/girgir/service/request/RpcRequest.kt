package com.dorvarex.girgir.service.request

import android.util.Log
import com.google.protobuf.nano.MessageNano
import java.util.concurrent.ConcurrentHashMap

/**
 * One request to the servers: the server (service) name, the function name and the request
 * message. [T] names the message the caller builds it for; it is not checked. The callers' other
 * names for the same three parts (serviceName/service/source, funcName/method/key,
 * req/request/param) all read and write the same fields.
 */
class RpcRequest<T : MessageNano> {

    @get:JvmName("serverNameValue") @set:JvmName("serverNameValue")
    var serverName: String = ""

    @get:JvmName("functionNameValue") @set:JvmName("functionNameValue")
    var functionName: String = ""

    @get:JvmName("reqParamValue") @set:JvmName("reqParamValue")
    var reqParam: MessageNano? = null

    @get:JvmName("serviceNameValue") @set:JvmName("serviceNameValue")
    var serviceName: String
        get() = serverName
        set(value) { serverName = value }

    @set:JvmName("sourceValue")
    var source: String
        get() = serverName
        set(value) { serverName = value }

    @set:JvmName("funcNameValue")
    var funcName: String
        get() = functionName
        set(value) { functionName = value }

    var key: String
        get() = functionName
        set(value) { functionName = value }

    @set:JvmName("reqValue")
    var req: MessageNano?
        get() = reqParam
        set(value) { reqParam = value }

    @get:JvmName("requestValue") @set:JvmName("requestValue")
    var request: MessageNano?
        get() = reqParam
        set(value) { reqParam = value }

    var param: MessageNano?
        get() = reqParam
        set(value) { reqParam = value }

    var mServerName: String
        get() = serverName
        set(value) { serverName = value }

    var mFunctionName: String
        get() = functionName
        set(value) { functionName = value }

    var mReqParam: MessageNano?
        get() = reqParam
        set(value) { reqParam = value }

    fun getServerName(): String = serverName
    fun setServerName(name: String) { serverName = name }
    fun setServiceName(name: String) { serverName = name }
    fun setService(name: String) { serverName = name }

    fun getFunctionName(): String = functionName
    fun setFunctionName(name: String) { functionName = name }
    fun setMethod(name: String) { functionName = name }
    fun setFuncName(name: String) { functionName = name }
    fun setSource(name: String) { serverName = name }
    fun setReq(param: MessageNano?) { reqParam = param }

    fun getReqParam(): MessageNano? = reqParam
    fun setReqParam(param: MessageNano?) { reqParam = param }
    fun setRequest(param: MessageNano?) { reqParam = param }
    fun request(param: MessageNano?) { reqParam = param }

    /** True when the request names its server and function and carries a message. */
    fun isParamValid(): Boolean = serverName.isNotEmpty() && functionName.isNotEmpty() && reqParam != null

    override fun toString(): String = "RpcRequest($serverName/$functionName, $reqParam)"

    companion object {
        private const val TAG = "RpcRequest"

        /** Headers sent with every request, over the channel's defaults. */
        private val headers = ConcurrentHashMap<String, String>()

        fun updateHeaders(newHeaders: Map<String, String>) {
            headers.clear()
            headers.putAll(newHeaders)
        }

        fun refresh() {
            Log.i(TAG, "request headers: $headers")
        }

        fun headers(): Map<String, String> = HashMap(headers)
    }
}

/** A request built without naming its message type. */
fun RpcRequest(): RpcRequest<MessageNano> = RpcRequest<MessageNano>()

/** The same request under the name the protocol callers use. */
typealias ProtocolRequest = RpcRequest<MessageNano>
