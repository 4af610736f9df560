/*
 * Implements ReportApi by registering under the ReportApi class key and forwarding report calls to
 * the component's view model.
 */
package tv.athena.live.component.business.report

import android.content.Context
import tv.athena.live.api.report.ReportApi
import tv.athena.live.base.arch.IComponentApi

class ReportApiImpl(private val mComponent: ReportComponent?) :
    ReportApi {
    override fun getApiKey(): Class<out IComponentApi> {
        return ReportApi::class.java
    }

    override fun report(
        context: Context, reportedUid: Long,
        auditType: ReportApi.AuditType, businessIllegalType: Int, listener: ReportApi.OnReportListener, ext: String
    ) {
        // If the component or its view model is null, nothing happens and listener is never
        // called. businessIllegalType is passed before auditType.value, the reverse of this
        // method's order.
        if (mComponent != null && mComponent.viewModel != null) {
            mComponent.viewModel.report(
                context,
                reportedUid,
                businessIllegalType,
                auditType.value,
                listener,
                ext
            )
        }
    }
}
