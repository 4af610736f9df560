package tv.athena.live.api.report

import android.content.Context
import tv.athena.live.base.arch.IComponentApi

/** Reports a user of the room to the review (the report component). */
interface ReportApi : IComponentApi {
    fun report(
        context: Context, reportedUid: Long,
        auditType: AuditType, businessIllegalType: Int, listener: OnReportListener, ext: String
    )

    /** What of the reported user the review looks at; the value is the report's media type (1 voice, 2 video). */
    enum class AuditType(val value: Int) {
        AUDIO(1),
        VIDEO(2)
    }

    /** Told whether the report was taken. */
    interface OnReportListener {
        fun onSuccess()

        fun onFailed(code: Int, message: String)
    }
}
