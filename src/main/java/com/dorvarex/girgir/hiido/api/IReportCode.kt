package com.dorvarex.girgir.hiido.api

/**
 * Return-code reports: how a call ended ("1000" is success, anything else the failure code).
 */
interface IReportCode {
    fun report(uri: ReportCodeURI, code: String)

    fun reportCode(uri: ReportCodeURI, code: String)

    fun reportPayFail(uri: ReportCodeURI, code: String)

    fun reportReturnCode(uri: ReportCodeURI, code: String, costTimeMs: Long)

    fun reportMatrixCount(uri: String, countName: String, count: Long)
}
