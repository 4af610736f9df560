package com.norvino.zenlara.base

import android.os.Bundle
import android.view.View

/**
 * A group chat page: the app's page with its title bar ([titleView], or [getDetailBarView]) kept
 * clear of the status bar.
 */
open class BaseActivity : com.dorvarex.girgir.framework.platform.BaseActivity() {

    open val titleView: View?
        get() = null

    open fun getDetailBarView(): View? = null

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBar = if (id > 0) resources.getDimensionPixelSize(id) else 0
        (titleView ?: getDetailBarView())?.let { it.setPadding(it.paddingLeft, it.paddingTop + statusBar, it.paddingRight, it.paddingBottom) }
    }

    fun dismissLoading() = hideLoading()
}
