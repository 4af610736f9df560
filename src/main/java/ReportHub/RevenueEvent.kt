package ReportHub

/** A revenue trace event, as the pay code builds it. */
typealias RevenueEvent = trace.TraceInfo
