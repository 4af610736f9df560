package model

/**
 * A server's answer to one request, as the channel service hands it to the caller's callback:
 * the decoded message [rsp] (read as [message] or [data]) with the call's context and trace.
 */
open class ServiceResponse<T>(
    val context: String,
    val resultCode: Int,
    val traceId: String,
    val resultDesc: String,
    val serviceName: String = "",
    val functionName: String = "",
    val rsp: T,
    val headers: Map<String, String> = mapOf()
) {
    val message: T get() = rsp
    val data: T get() = rsp
}

/** The answer kept as the body's raw bytes. */
class ByteArrayResponse(
    context: String,
    resultCode: Int,
    traceId: String,
    resultDesc: String,
    serviceName: String = "",
    functionName: String = "",
    rsp: ByteArray,
    headers: Map<String, String> = mapOf()
) : ServiceResponse<ByteArray>(context, resultCode, traceId, resultDesc, serviceName, functionName, rsp, headers)

/** The answer's raw body with the name of its protocol type. */
class DataResponse(
    val context: String,
    val resultCode: Int,
    val resultDesc: String,
    val serviceName: String,
    val functionName: String,
    val data: ByteArray,
    val proto: String,
    val traceId: String,
    val headers: Map<String, String> = mapOf()
)
