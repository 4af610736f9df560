/*
 * Reports the outcome of an invite-to-link request through IReportCode. A success reports "1000",
 * and a failure reports "1003" followed by the error code.
 */
package com.dorvarex.girgir.video.living.link

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import tv.athena.core.axis.Axis

class ReportInviteResultCallback : IDataCallback<Int> {
    override fun onDataLoaded(result: Int) {
        reportInviteResult(result)
    }

    fun reportInviteResult(blockCount: Int) {
        ReportCodeURI.INVITE_TO_LINK.let {
            // If no IReportCode service is registered, nothing is reported.
            Axis.getService(IReportCode::class.java)?.reportCode(it, "1000")
        }
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        ReportCodeURI.INVITE_TO_LINK.let {
            // The error code is appended as text, so errorCode 5 gives "10035".
            Axis.getService(IReportCode::class.java)?.reportCode(it, "1003$errorCode")
        }

    }
}
