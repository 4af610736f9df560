/*
 * init stores the reporter, a uri prefix built from the app id, the user id and extra fields.
 * traceReport then turns each TraceInfo into a string map that starts from those extras and hands
 * it to the reporter under voicepaydata.
 */
package tracing

import com.lorranex.turnover.baseapi.reporter.IReporter
import com.lorranex.turnover.report.trace.TraceReport
import trace.TraceInfo
import java.util.UUID

/** Holds the turnover statistics reporter and sends return codes and revenue trace events to it. */
object ReportHub {
    @JvmStatic
    var reporter: IReporter? = null
        private set

    /** Prefix of the return-code uri, e.g. "turnover/36/GetUserProps". */
    @JvmStatic
    var prefix: String = "turnover"
        private set

    private var userId: Long = 0
    private var extra: Map<String, String> = emptyMap()

    fun init(reporter: IReporter, appId: Int, userId: Long, count: Long, extra: Map<String, String>) {
        this.reporter = reporter
        this.prefix = "turnover/$appId"
        this.userId = userId
        this.extra = extra
    }

    val traceReport: TraceReport = object : TraceReport {
        // Gives 32 hex characters: a random UUID with its four dashes removed.
        override fun generateTraceId(): String = UUID.randomUUID().toString().replace("-", "")

        override fun doReport(event: TraceInfo) {
            // A new LinkedHashMap keeps insertion order and leaves the stored extras untouched;
            // event fields written afterwards overwrite any extra with the same key.
            val content = LinkedHashMap<String, String>(extra)
            content["act_type"] = event.actType
            content["uid"] = event.uid.toString()
            content["trace_id"] = event.traceId
            // where_from is left out when null, while other fields are sent even when empty.
            event.whereFrom?.let { content["where_from"] = it }
            content["time"] = event.time.toString()
            content["code"] = event.code.toString()
            content["status"] = event.status
            content["order_id"] = event.orderId
            content["channel"] = event.channel
            content["click_area"] = event.clickArea
            content["anchor_uid"] = event.anchorUid
            content["pay_result"] = event.payResult
            content["order_status"] = event.orderStatus
            content["biz_code"] = event.bizCode
            content["event_expand"] = event.eventExpand
            content["duration"] = event.duration.toString()
            content["object_id"] = event.objectId
            content["product_id"] = event.productId
            // Before init the reporter is null and the event is dropped without notice.
            reporter?.reportStatisticContent("voicepaydata", content)
        }
    }
}
