/*
 * A base Fragment that inflates its root from an overridable layout id and runs a fixed chain of
 * view and observer hooks once the view exists. It stays subscribed to Sly from onCreate to
 * onDestroy. The base class calls lazyLoadData at most once per instance: onActivityCreated, the
 * platform setUserVisibleHint and the two-argument setUserVisibleHint (called from onResume and
 * onStop) each set lazyLoaded before calling it, and nothing resets it. show and hide run
 * FragmentManager transactions committed with state loss allowed.
 */
package com.dorvarex.girgir.framework.platform

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorvarex.girgir.framework.kt.IParentFragmentHint
import com.dorvarex.girgir.framework.util.FragmentsUtil
import com.dorvarex.girgir.framework.util.TimeLogUtil
import log.logI
import tv.athena.core.sly.Sly

abstract class AbsBaseFragment : Fragment(), IFragmentObserver, IFragment,
        IParentFragmentHint {

    /**
     * The last value passed to the platform setUserVisibleHint. The two-argument overload does not
     * change it.
     */
    private var userVisible = false

    private var activityCreated = false

    var viewCreated = false

    /**
     * Assigned only when a layout id other than -1 is given, so reading it directly can throw;
     * getRootView guards this.
     */
    lateinit var mRoot: View

    private var lazyLoaded: Boolean = false

    private var firstResumeDone = false

    fun getRootView(): View? {
        return if (::mRoot.isInitialized) mRoot else null
    }

    override fun hide(fm: FragmentManager) {
        val ft = fm.beginTransaction()
        ft.hide(this.getFragment())
        ft.commitAllowingStateLoss()
    }

    /**
     * Tag names the path that triggered the load, for example "onActivityCreated" or "onResume".
     */
    open fun lazyLoadData(tag: String) {
        getTags()
        "lazyLoadData:$tag"
    }

    /** Whether the page's view is gone (not yet created or destroyed). */
    fun isViewDestroyed(): Boolean = view == null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.activityCreated = true
        // Covers the case where the hint became visible before the activity was created.
        if (this.userVisible && !this.lazyLoaded) {
            lazyLoaded = true
            lazyLoadData("onActivityCreated")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getTags().logI("AbsBaseFragment onCreate")
        registerSly()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        getTags().logI("AbsBaseFragment onCreateView")
        // With the default -1, this returns null, and the framework then skips onViewCreated, so
        // none of the setup hooks run. Inflating with a null parent drops the root element's
        // layout_ attributes.
        return if (getRootViewLayoutResId() != -1) {
            mRoot = inflater.inflate(getRootViewLayoutResId(), null)
            mRoot
        } else null
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterSly()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
    }

    override fun onResume() {
        super.onResume()
        if (!firstResumeDone) {
            // Called before the flag is set, so onFirstResume runs once per instance.
            onFirstResume()
            firstResumeDone = true
        }
        getTags().logI("AbsBaseFragment onResume")
        // Runs for a top-level fragment, or for a child whose parent is currently marked visible.
        // For example, a child of a hidden ViewPager page is skipped.
        if (this.parentFragment == null || this.getParentFragment()?.userVisibleHint == true) {
            this.setUserVisibleHint(true, "onResume")
        }
    }

    override fun onStop() {
        super.onStop()
        getTags().logI( "AbsBaseFragment onStop")
        if (this.parentFragment == null || this.getParentFragment()?.userVisibleHint == true) {
            this.setUserVisibleHint(false, "onStop")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getTags().logI( "AbsBaseFragment onViewCreated")
        TimeLogUtil.logTime("${getTags()} initViews start")
        // Overrides of later hooks can rely on views prepared by initViews, initView and
        // setupViews, which run first.
        initViews(savedInstanceState)
        initView(savedInstanceState)
        setupViews()
        initObservers()
        observeLiveData()
        observeData()
        observeUserInfo()
        TimeLogUtil.logTime("${getTags()} initViews end")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.userVisible = isVisibleToUser
        // Loads only once the activity exists; otherwise onActivityCreated does it later. For a
        // top-level fragment the tag reads "hint_parent:null".
        if (this.userVisible && this.activityCreated && !this.lazyLoaded) {
            this.lazyLoaded = true
            lazyLoadData("hint_parent:${this.parentFragment?.userVisibleHint}")
        }

    }

    override open fun show(containerId: Int, fm: FragmentManager) {
        getTags().logI("fragment show")
        // Falls back to the class name when getTags is empty.
        val name = if (TextUtils.isEmpty(getTags())) this.javaClass.getName() else getTags()
        // Not added means add. Added but hidden means show. Already visible means only a log line.
        if (!this.isAdded) {
            FragmentsUtil.addFragment(fm, this, containerId, name!!)
        } else if (!this.isVisible()) {
            val ft = fm.beginTransaction()
            ft.show(this)
            ft.commitAllowingStateLoss()
        } else {
            getTags().logI("fragment may not show.")
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean, tag: String) {
        // Ignores isVisibleToUser apart from logging, so even the call from onStop with false
        // starts lazyLoadData if nothing has loaded yet.
        if (!lazyLoaded) {
            lazyLoaded = true
            lazyLoadData(tag)
        }
        getTags().logI( "custom_setUserVisibleHint:$isVisibleToUser")
    }

    override fun fragmentLazyLoaded(): Boolean {
        // Reports the last platform visibility hint, not whether lazyLoadData has run.
        return this.userVisible
    }

    open fun registerSly() {
        Sly.subscribe(this)
    }

    protected open fun onFirstResume() {}

    open fun setupViews() {}

    open fun initViews(savedInstanceState: Bundle?) {}

    open fun unregisterSly() {
        Sly.unsubscribe(this)
    }

    /** The layout of the root view; by default that of [getRootViewLayoutResId2] and [getLayoutId]. */
    open fun getRootViewLayoutResId(): Int = getRootViewLayoutResId2()

    open fun getRootViewLayoutResId2(): Int = getLayoutId()

    /**
     * -1 means no view. A page that overrides none of the three layout methods gets a null view
     * from onCreateView.
     */
    open fun getLayoutId(): Int = -1

    /** How this page wants the status bar drawn. */
    open fun getConfig(): StatusBarConfig = StatusBarConfig.newBuilder().build()

    /** Called after [initViews], with the same state. */
    open fun initView(savedInstanceState: Bundle?) {}

    /** The observers of the view's data, set up after the views (in this order) once the view exists. */
    open fun initObservers() {}

    open fun observeLiveData() {}

    open fun observeData() {}

    open fun observeUserInfo() {}

    override fun onTabSelect() {
    }

    override fun onTabClick() {
    }

    override fun onTabDoubleClick() {
    }

    override fun onNewIntent() {
    }

    override fun getFragment(): AbsBaseFragment {
        return this
    }

}
