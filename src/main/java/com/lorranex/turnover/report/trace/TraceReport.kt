/*
 * Contract for producing trace ids and reporting revenue events.
 */
package com.lorranex.turnover.report.trace

import ReportHub.RevenueEvent

interface TraceReport {
    fun generateTraceId(): String

    fun doReport(event: RevenueEvent)
}
