package com.norvino.feedback

import com.dorvarex.girgir.hiido.api.ReportCodeURI

/** Files an exception report, such as an RPC that took too long, for the feedback backend. */
interface IFeedback {
    fun feedbackException(uri: ReportCodeURI, name: String, detail: String)
}
