package com.dorvarex.girgir.home.utils

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorvarex.girgir.framework.widget.ClickUtils

/** An item click that a quick repeat of the same view does not deliver twice: that goes to [onFastClick]. */
abstract class OnItemClickListener : BaseQuickAdapter.OnItemClickListener {

    abstract fun onFastClick()

    abstract fun onItemClick(view: View?, position: Int)

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (view != null && ClickUtils.isRepeatClick(view)) onFastClick() else onItemClick(view, position)
    }
}
