package trace

/** One step of the charge flow reported to the revenue trace (entrance, order, channel, result). */
data class TraceInfo(
    val actType: String,
    val uid: Long,
    val traceId: String,
    val whereFrom: String? = null,
    val time: Long = System.currentTimeMillis(),
    val code: Int = 0,
    val status: String = "",
    val orderId: String = "",
    val channel: String = "",
    val clickArea: String = "",
    val anchorUid: String = "",
    val payResult: String = "",
    val orderStatus: String = "",
    val bizCode: String = "",
    val eventExpand: String = "",
    val duration: Long = 0L,
    val objectId: String = "",
    val productId: String = ""
) {
    /** The form the wallet dialog reports clicks in: entry is the click area, content the expand. */
    constructor(
        event: String, uid: Long, traceId: String, timestamp: Long, entry: String = "", payChannel: String = "",
        content: String = "", objectId: String = "", productId: String? = ""
    ) : this(
        actType = event, uid = uid, traceId = traceId, time = timestamp, clickArea = entry, channel = payChannel,
        eventExpand = content, objectId = objectId, productId = productId ?: ""
    )
}
