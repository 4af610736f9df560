/*
 * Process-wide reporter that sends each TraceInfo, as a string map under the "voicepaydata" act,
 * to an injected IReporter. Call init before doReport: until then reports are dropped with a
 * warning, and the fields TraceInfo.toMap reads stay empty.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter
import com.yy.mobile.framework.revenuesdk.baseapi.utils.TraceIdUtil
import kotlin.jvm.JvmStatic

object TraceReportImpl: TraceReport {

    private const val ACT = "voicepaydata"

    private const val TAG = "Revenue.TraceReport"

    private var iReporter: IReporter? = null

    internal var clientVer: String = ""
    internal var appName: String = ""
    internal var appId: String = ""

    @JvmStatic
    fun init(reporter: IReporter, clientVer: String?, appName: String?, appId: Long?) {
        RLog.info(TAG, "TraceReport.doReport init")
        iReporter = reporter
        this.clientVer = clientVer ?: ""
        this.appName = appName ?: ""
        // A null or zero id becomes "", so 0L gives "" and 1234L gives "1234".
        this.appId = if (appId == null || appId == 0L) "" else appId.toString()
    }

    override fun doReport(info: TraceInfo) {
        if (iReporter == null) {
            RLog.warn(TAG, "TraceReport.doReport fail: need to call init first")
            return
        }
        RLog.debug(TAG, "TraceReport.doReport: $info")
        // Exceptions from the reporter are logged and not rethrown, so the caller continues.
        try {
            iReporter?.reportStatisticContent(ACT, info.toMap())
        } catch (e: Exception) {
            RLog.error(TAG, "TraceReport.doReport exception: $e")
        }
    }

    override fun generateTraceId(): String {
        return TraceIdUtil.newTraceId()
    }

}
