// Stand-in for the Hydra RPC channel SDK (com.irpcservice): one request's parameters.
package com.irpcservice

class RPCParam private constructor(
    val serviceName: String,
    val funcName: String,
    val context: String,
    val traceId: String,
    val headers: Map<String, String>,
    val routeArgs: Map<String, String>,
    val protoType: String,
    val protoData: ByteArray,
    val timeout: Long,
    val retryTimes: Long
) {
    class Builder(private val serviceName: String) {
        private var funcName = ""
        private var context = ""
        private var traceId = ""
        private var headers: Map<String, String> = emptyMap()
        private var routeArgs: Map<String, String> = emptyMap()
        private var protoType = ""
        private var protoData = ByteArray(0)
        private var timeout = 10_000L
        private var retryTimes = 0L

        fun setFuncName(funcName: String?) = apply { this.funcName = funcName ?: "" }
        fun setContext(context: String?) = apply { this.context = context ?: "" }
        fun setTraceId(traceId: String?) = apply { this.traceId = traceId ?: "" }
        fun setHeaders(headers: Map<String, String>?) = apply { this.headers = HashMap(headers ?: emptyMap()) }
        fun setRouteArgs(routeArgs: Map<String, String>?) = apply { this.routeArgs = HashMap(routeArgs ?: emptyMap()) }
        fun setProtoType(type: String?) = apply { this.protoType = type ?: "" }
        fun setProtoData(data: ByteArray?) = apply { this.protoData = data ?: ByteArray(0) }
        fun setTimeout(timeout: Long) = apply { this.timeout = timeout }
        fun setRetryTimes(retryTimes: Long) = apply { this.retryTimes = retryTimes }

        fun build() = RPCParam(serviceName, funcName, context, traceId, headers, routeArgs,
            protoType, protoData, timeout, retryTimes)
    }
}
