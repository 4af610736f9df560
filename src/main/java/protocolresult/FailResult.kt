package protocolresult

/** A failed protocol request of the turnover service: its code and message. */
class FailResult(val code: Int, val message: String? = null) {
    val failCode: Int get() = code
    val errorCode: Int get() = code
    val failMessage: String? get() = message

    override fun toString(): String = "FailResult(code=$code, message=$message)"
}
