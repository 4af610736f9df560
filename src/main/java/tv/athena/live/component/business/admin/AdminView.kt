/*
 * Holds the AdminViewModel bound by onBindViewModel and the ComponentContext set by
 * AdminComponent; onInitView only logs when the resource map is null and builds no views.
 */
package tv.athena.live.component.business.admin

import androidx.collection.ArrayMap

import tv.athena.live.base.arch.IComponentView
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.utils.ALog

class AdminView : IComponentView<AdminViewModel> {
    var TAG = "AdminView"

    var mViewModel: AdminViewModel? = null

    var mContext: ComponentContext? = null

    override fun onBindViewModel(viewModel: AdminViewModel?) {
        this.mViewModel = viewModel
    }

    fun setComponentContext(context: ComponentContext) {
        mContext = context
    }

    override fun onInitView(viewResId: ArrayMap<String, Int>?) {
        if (viewResId == null) {
            ALog.i(TAG,"id spare array is null")
        }
    }

}
