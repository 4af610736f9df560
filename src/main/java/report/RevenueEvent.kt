package report

/** A revenue trace event, as the wallet screens build it. */
typealias RevenueEvent = trace.TraceInfo
