package com.dorvarex.girgir.service

/**
 * Remote config RPC_CALLBACK_REPORT_METRIC_CONFIG: report a call taking [threshold] ms or more
 * when [enable] is set.
 */
data class RpcCallbackReportConfig(
    val enable: Boolean = false,
    val threshold: Long = 0L
)
