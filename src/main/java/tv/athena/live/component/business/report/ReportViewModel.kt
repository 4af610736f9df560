/*
 * Turns one report call into a user-report request, adds the current room's sid and sends it
 * through the service layer. The reply then becomes either the listener's onSuccess or its
 * onFailed.
 */
package tv.athena.live.component.business.report

import android.content.Context
import com.girgir.proto.nano.GirgirRcs
import tv.athena.live.api.report.ReportApi
import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * Sends a report of a user in the component's room to the review (girgirRcs userReport): the
 * illegal type is the report's type, the audit type its media type, ext its reason.
 */
class ReportViewModel : IComponentViewModel {
    private val TAG = "ReportViewModel"

    private var component: ReportComponent? = null

    fun onCreate(component: ReportComponent) {
        this.component = component
    }

    fun onDestroy() {
        component = null
    }

    fun report(
        context: Context, reportedUid: Long, businessIllegalType: Int, auditType: Int,
        listener: ReportApi.OnReportListener, ext: String
    ) {
        val req = GirgirRcs.UserReportReq().apply {
            reportUid = reportedUid
            type = businessIllegalType
            mediaType = auditType
            // Before onCreate or after onDestroy the component is null, so sid falls back to 0 and
            // the request is still sent.
            sid = component?.componentContext?.commonViewModel?.sid ?: 0
            reason = ext
        }
        ALog.i(TAG, "report uid=$reportedUid type=$businessIllegalType mediaType=$auditType")
        ServiceUtils.send(ServiceUtils.ServiceReq().apply {
            mServerName = "girgirRcs"
            mFunctionName = "userReport"
            mReqParam = req
        }, object : ServiceUtils.CallBack<GirgirRcs.UserReportResp>() {
            // Supplies a fresh, empty response message of the type this call expects.
            override fun get() = GirgirRcs.UserReportResp()

            override fun onMessageSuccess(response: MessageResponse<GirgirRcs.UserReportResp>) {
                val rsp = response.message
                // A reply that arrives only counts as success when its own code is 0. For example,
                // code 3 becomes onFailed(3, message), with the server's message.
                if (rsp.code == 0) listener.onSuccess() else listener.onFailed(rsp.code, rsp.message)
            }

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                ALog.i(TAG, "report failed $res $error")
                // Failures from the service layer use the same onFailed with that layer's code and
                // message, so the listener sees both kinds of failure in one place.
                listener.onFailed(res.code, res.message)
            }
        })
    }
}
