/*
 * Base fragment whose onDestroy hands the fragment to the ILeak service, when AxisServices has
 * one, to watch. It also offers viewLifecycleScope, which exposes the coroutine scope tied to the
 * view's lifecycle owner.
 */
package com.dorvarex.girgir.framework.platform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.axis.AxisServices
import com.dorvarex.girgir.framework.util.ILeak

/**
 * @Description: fragment 基类，统一封装 lifecycleScope
 */
open class BaseFragment : Fragment() {

    /**
     * Subclasses override this to supply a tag; the base returns an empty string.
     */
    protected open fun getTags(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getTags()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        getTags()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        getTags()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs after super.onDestroy, so the fragment is handed over only once it is destroyed.
        AxisServices.getService(ILeak::class.java)?.watch(this)
    }

    /** Whether the fragment is already off its page (removed, detached or without an activity). */
    fun isAllReady(): Boolean = !isAdded || isRemoving || isDetached || activity == null

    /**
     * Valid only between onCreateView and onDestroyView, because viewLifecycleOwner throws outside
     * that span.
     */
    fun viewLifecycleScope(): LifecycleCoroutineScope {
        return viewLifecycleOwner.lifecycleScope
    }
}
