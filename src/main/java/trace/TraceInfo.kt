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
    val duration: Long = 0L
)
