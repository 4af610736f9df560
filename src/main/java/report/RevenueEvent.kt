package report

/** The revenue trace step under the name the wallet screens use. */
typealias RevenueEvent = trace.TraceInfo
