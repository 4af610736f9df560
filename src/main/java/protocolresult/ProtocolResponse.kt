package protocolresult

/** A protocol answer of the turnover service: the result code and the decoded message. */
class ProtocolResponse<T>(val code: Int, val message: T, val requestId: String? = null) {
    override fun toString(): String = "ProtocolResponse(code=$code, message=$message, requestId=$requestId)"
}
