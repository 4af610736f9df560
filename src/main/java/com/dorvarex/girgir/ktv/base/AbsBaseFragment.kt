/*
 * Base fragment that inflates a layout chosen by the subclass and runs subclass hooks at fixed
 * points of the fragment lifecycle. onCreateView inflates the view, onViewCreated runs initViews
 * and then loadData each time a view is created, and lazyLoad runs once, on the first resume of
 * the instance. The tab callbacks from IFragmentObserver are empty, so subclasses override only
 * the ones they need.
 */
package com.dorvarex.girgir.ktv.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.log.LogFacade

abstract class AbsBaseFragment: Fragment(), IFragmentObserver {

    /**
     * Set only when getRootViewLayoutResId returns a layout; reading it before onCreateView, or
     * when there is no layout, throws.
     */
    lateinit var mRoot: View

    /**
     * Never reset, so lazyLoad runs once per fragment instance even when its view is destroyed and
     * recreated.
     */
    var isLazyLoaded = false
    var isViewCreated = false
    var isActivityCreated = false

    /**
     * activity created.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isActivityCreated = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogFacade.info(tags, "AbsBaseFragment onCreate")
    }

    /**
     * create the fragment view.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        LogFacade.info(tags, "AbsBaseFragment onCreateView")
        // -1 is the default and means no layout, so the fragment gets no view and onViewCreated is
        // not called.
        if (getRootViewLayoutResId() != -1) {
            mRoot = inflater.inflate(getRootViewLayoutResId(), null)
            return mRoot
        }
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreated = false
    }


    override fun onResume() {
        super.onResume()
        if (!isLazyLoaded) {
            lazyLoad()
            isLazyLoaded = true
        }
        LogFacade.info(tags, "AbsBaseFragment onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogFacade.info(tags, "AbsBaseFragment onViewCreated")
        // initViews runs before loadData, so loaded data can be bound into views that already
        // exist.
        initViews(savedInstanceState)
        loadData()
    }

    open fun initViews(savedInstanceState: Bundle?) {}

    open fun loadData() {}

    open fun lazyLoad() {}

    open fun getRootViewLayoutResId(): Int {
        return -1
    }


    override fun onTabSelect() {
    }

    override fun onTabClick() {
    }

    override fun onTabDoubleClick() {
    }

    override fun getFragment(): AbsBaseFragment {
        return this
    }
}
