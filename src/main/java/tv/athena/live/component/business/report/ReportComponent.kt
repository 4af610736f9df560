/*
 * Wires reporting into the room's component framework: the framework builds the API, no view and
 * the view model, and this component's create and destroy calls pass itself to that view model and
 * then release it.
 */
package tv.athena.live.component.business.report

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentView
import tv.athena.live.base.mvvmImpl.MvvmComponent

/** Reports a user of the room (ReportApi), sent by ReportViewModel. */
@ComponentRegister(description = "举报模块")
class ReportComponent : MvvmComponent<ReportApiImpl, IComponentView<*>, ReportViewModel>() {

    override fun onCreateApi(): ReportApiImpl = ReportApiImpl(this)

    override fun onCreateView(): IComponentView<*>? = null

    override fun onCreateViewModel(): ReportViewModel = ReportViewModel()

    override fun onCreate() {
        // The view model needs this component to read the room's sid when it sends a report.
        mViewModel.onCreate(this)
    }

    override fun onDestroy() {
        mViewModel.onDestroy()
    }
}
