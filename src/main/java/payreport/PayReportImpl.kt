/*
 * Reports the timings and results of the turnover gift calls. Both actions build one string map
 * through report and hand it to ReportHub.reporter.
 */
package payreport

import com.lorranex.turnover.report.IPayReport
import tracing.ReportHub

/** Sends the gift list call statistics to the turnover reporter, when one is set. */
class PayReportImpl : IPayReport {
    override fun actPropDetail(uid: Long, cost: Long, code: Int, result: String, propId: String, count: Int) =
        report("propdetail", uid, cost, code, result, "prop_id" to propId, count)

    override fun actPropList(uid: Long, cost: Long, code: Int, result: String, appId: String, count: Int) =
        report("proplist", uid, cost, code, result, "app_id" to appId, count)

    /**
     * Every value is turned into a string, and the pair adds prop_id or app_id. Nothing is sent
     * while no reporter is set.
     */
    private fun report(act: String, uid: Long, cost: Long, code: Int, result: String, key: Pair<String, String>, count: Int) {
        ReportHub.reporter?.reportStatisticContent(
            act,
            mapOf("uid" to uid.toString(), "cost" to cost.toString(), "code" to code.toString(),
                "result" to result, key, "count" to count.toString())
        )
    }
}
