/*
 * Builds the admin MVVM component from AdminCommonImpl, AdminView and AdminViewModel, links the
 * api to this component once all components are ready, and passes onCreate and onDestroy to the
 * view model.
 */
package tv.athena.live.component.business.admin

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.base.mvvmImpl.MvvmComponent

@ComponentRegister(description = "管理员模块")
class AdminComponent: MvvmComponent<AdminApi, AdminView, AdminViewModel>()  {
    var TAG = "AdminComponent"

    /**
     * The cast relies on onCreateApi having already stored an AdminCommonImpl in mAdminApi; a null
     * there would throw.
     */
    override fun onAllComponentsReady() {
        (mAdminApi as AdminCommonImpl).setComponent(this)
    }

    var mAdminApi: AdminApi? = null

    override fun onCreateApi(): AdminApi {
        mAdminApi = AdminCommonImpl()
        return mAdminApi!!
    }

    override fun onCreateView(): AdminView {
        val view = AdminView()
        view.setComponentContext(this.mComponentContext)
        return view
    }

    override fun onCreateViewModel(): AdminViewModel {
        return AdminViewModel()
    }

    override fun onCreate() {
        mViewModel?.onCreate(mComponentContext)
    }

    override fun onDestroy() {
        mViewModel?.onDestroy()
    }
}
