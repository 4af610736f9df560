package protocolresult

/** A turnover message pushed by the server (broadcast or unicast), with its raw body. */
class ProtocolEvent(
    val serviceName: String,
    val functionName: String,
    val context: String?,
    val traceId: String?,
    val headers: Map<String, String>?,
    val code: Int,
    val msg: String,
    val tips: String,
    val data: ByteArray?
) {
    override fun toString(): String = "ProtocolEvent($serviceName/$functionName, code=$code, size=${data?.size ?: 0})"
}
