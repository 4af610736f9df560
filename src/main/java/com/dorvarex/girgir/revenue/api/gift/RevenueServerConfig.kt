package com.dorvarex.girgir.revenue.api.gift

/** Where the revenue service is reached (test or production): server names, broadcast group, buckets. */
data class RevenueServerConfig(
    val s2sname: String? = null,
    val serviceName: String? = null,
    val functionName: String? = null,
    val broadcastGroupType: Long? = null,
    val bucket: String? = null,
    val businessBucket: String = "m"
)
