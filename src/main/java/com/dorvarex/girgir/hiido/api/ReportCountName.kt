package com.dorvarex.girgir.hiido.api

/** Names of the counters reported under [ReportCodeURI.REPORT_COUNT]. */
enum class ReportCountName(val countName: String) {
    PACKAGE_GIFT("package_gift")
}
