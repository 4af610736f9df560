package tv.athena.service.api

/**
 * A decoded answer: [rsp] is the response message, also read as [message] and [data].
 */
open class MessageResponse<T>(
    val context: String,
    @get:JvmName("resultCodeValue") val resultCode: Int,
    val traceId: String,
    val description: String,
    val serviceName: String = "",
    val functionName: String = "",
    val rsp: T,
    val headers: Map<String, String> = emptyMap()
) {
    val message: T
        get() = rsp

    @get:JvmName("dataValue")
    val data: T
        get() = rsp

    fun getData(): T = rsp

    fun get(): T = rsp

    fun getResultCode(): Int = resultCode

    override fun toString(): String =
        "MessageResponse(context='$context', resultCode=$resultCode, traceId='$traceId', " +
            "service=$serviceName/$functionName, rsp=$rsp)"
}

/** Other names callers use for [MessageResponse]. */
typealias ServiceResponse<T> = MessageResponse<T>

typealias ServiceResult<T> = MessageResponse<T>
