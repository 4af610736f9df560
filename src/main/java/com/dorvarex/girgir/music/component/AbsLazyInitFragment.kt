/*
 * Delays a subclass's one-time data load until its view exists and the fragment is marked visible
 * to the user, and caches view lookups by id. onViewCreated and setUserVisibleHint each check both
 * conditions, so whichever happens last calls tryLazyLoad. findViewById fills a map from id to
 * view, and onDestroyView empties it.
 */
package com.dorvarex.girgir.music.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class AbsLazyInitFragment : Fragment() {

    private var isViewCreated = false
    private var isLoaded = false

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        // Covers a fragment that was marked visible before its view was created.
        if (userVisibleHint && !isLoaded) {
            tryLazyLoad()
        }
    }

    abstract fun onLazyLoad()

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isViewCreated && !isLoaded) {
            tryLazyLoad()
        }
    }

    private fun tryLazyLoad() {
        // The flag is set before onLazyLoad runs and is never reset, so the load runs at most once
        // per instance.
        isLoaded = true
        onLazyLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy and must not be reused.
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    open fun findViewById(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![viewId]
        // A null result is cached too, but it fails this check, so that id is looked up again on
        // the next call.
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
