package model

/** An answer handed back undecoded: [data] in the format [protoType]. */
class DataResponse(
    val context: String,
    val resultCode: Int,
    val description: String,
    val serviceName: String,
    val functionName: String,
    val data: ByteArray,
    val protoType: String,
    val traceId: String,
    val headers: Map<String, String>
)
