package protocolresult

/**
 * A failed turnover request: where it came from, the transport code and description, and the
 * server's result code, message and tips when it answered one.
 */
class FailResult(
    val serviceName: String,
    val functionName: String,
    val context: String?,
    val traceId: String?,
    val headers: Map<String, String>?,
    val code: Int,
    val message: String?,
    val resCode: Int = 0,
    val resMsg: String = "",
    val resTips: String = ""
) {
    constructor(code: Int, message: String? = null) : this("", "", null, null, null, code, message)

    val failCode: Int get() = code
    val errorCode: Int get() = code
    val failMessage: String? get() = message
    val failReason: String? get() = message
    val reason: String? get() = message

    fun code(): Int = code

    override fun toString(): String =
        "FailResult(service=$serviceName/$functionName, code=$code, message=$message, resCode=$resCode, resMsg=$resMsg)"
}
