package com.norvino.zenlara.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.framework.platform.BaseActivity as PlatformActivity

/**
 * A group chat page's fragment: its view is its layout ([getLayoutId]), its title bar
 * ([getTitleView]) kept clear of the status bar, and the host page's loading shown on request.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun getTitleView(): View? = null

    private var paddedTitle: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /** Moves the title bar below the status bar (once for each view). */
    open fun initView() {
        val title = getTitleView() ?: return
        if (title === paddedTitle) return
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBar = if (id > 0) resources.getDimensionPixelSize(id) else 0
        title.setPadding(title.paddingLeft, title.paddingTop + statusBar, title.paddingRight, title.paddingBottom)
        paddedTitle = title
    }

    fun showLoading() {
        (activity as? PlatformActivity)?.showLoading()
    }

    fun hideLoading() {
        (activity as? PlatformActivity)?.hideLoading()
    }
}
