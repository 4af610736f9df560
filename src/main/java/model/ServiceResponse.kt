package model

/** The channel's name for a decoded answer. */
typealias ServiceResponse<T> = tv.athena.service.api.MessageResponse<T>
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
