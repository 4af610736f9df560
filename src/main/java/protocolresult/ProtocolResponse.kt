package protocolresult

/**
 * A turnover protocol answer: where it came from (service, function, context, trace id, headers),
 * the server's result code, message and tips (x-ResCode, x-ResMsg, x-ResTips), the decoded body
 * and its size in bytes.
 */
class ProtocolResponse<out T>(
    val serviceName: String,
    val functionName: String,
    val context: String?,
    val traceId: String?,
    val headers: Map<String, String>?,
    val code: Int,
    val msg: String,
    val tips: String,
    val message: T,
    val size: Int
) {
    constructor(code: Int, message: T, requestId: String? = null) :
        this("", "", requestId, null, null, code, "", "", message, 0)

    val requestId: String? get() = context
    val data: T get() = message
    val failReason: String get() = msg

    fun code(): Int = code

    /** Size of the answered body in bytes. */
    fun count(): Int = size

    override fun toString(): String =
        "ProtocolResponse(service=$serviceName/$functionName, code=$code, msg=$msg, context=$context, message=$message)"
}
