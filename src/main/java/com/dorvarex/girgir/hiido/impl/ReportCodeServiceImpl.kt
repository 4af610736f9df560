/*
 * Sends return-code and counter reports to the Hiido SDK, all under the single code SCODE. The
 * three short report methods differ only in name. Each forwards to reportReturnCode with a cost
 * time of 0, so a caller with a measured time must call reportReturnCode itself.
 */
package com.dorvarex.girgir.hiido.impl

import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.annotation.ServiceRegister

/** Return-code and counter reports, through the Hiido SDK. */
@ServiceRegister(serviceInterface = IReportCode::class)
class ReportCodeServiceImpl : IReportCode {

    override fun report(uri: ReportCodeURI, code: String) = reportReturnCode(uri, code, 0L)

    override fun reportCode(uri: ReportCodeURI, code: String) = reportReturnCode(uri, code, 0L)

    override fun reportPayFail(uri: ReportCodeURI, code: String) = reportReturnCode(uri, code, 0L)

    override fun reportReturnCode(uri: ReportCodeURI, code: String, costTimeMs: Long) {
        HiidoSDK.instance().reportReturnCode(SCODE, uri.uri, costTimeMs, code)
    }

    /**
     * Unlike the return-code reports, this one takes the uri as a plain string rather than a
     * ReportCodeURI, and passes the count through unchanged.
     */
    override fun reportMatrixCount(uri: String, countName: String, count: Long) {
        HiidoSDK.instance().reportCount(SCODE, uri, countName, count)
    }

    private companion object {
        const val SCODE = 50000
    }
}
