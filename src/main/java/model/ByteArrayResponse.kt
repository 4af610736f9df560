package model

import tv.athena.service.api.IUnPack

/** An answer decoded by the response itself ([IUnPack]). */
class ByteArrayResponse<K : IUnPack>(
    val context: String,
    val resultCode: Int,
    val traceId: String,
    val description: String,
    val serviceName: String = "",
    val functionName: String = "",
    val rsp: K,
    val headers: Map<String, String> = emptyMap()
)
