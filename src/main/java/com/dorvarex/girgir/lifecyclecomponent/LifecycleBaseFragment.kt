/*
 * Abstract fragment base that inflates its layout, keeps the root view, and hands lifecycle
 * components its own lifecycle through a per-fragment component manager. Components are attached
 * singly by class or all at once through the manager, and detached only when already loaded. View
 * lookups rely on the root view saved in onCreateView.
 */
package com.dorvarex.girgir.lifecyclecomponent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentContextProxy
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

/**
 * Fragment 基类，可用来作为 Component 的父 Lifecycle 源。
 */
abstract class LifecycleBaseFragment<SERVICE : IComponentContextProxy> : BaseFragment(),
    IComponentContextProxy, IComponentHelper<SERVICE> {

    /**
     * Layout inflated by onCreateView; must be a valid layout resource.
     */
    @get:LayoutRes
    abstract val layoutId: Int

    /**
     * Set only by onCreateView and read by findViewByIdOnFragment.
     */
    protected var rootView: View? = null
        private set

    protected val componentManager: IComponentManager = DefaultComponentManager()

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false).also {
            rootView = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun startActivityForResult(intent: Intent) {
        // Uses request code 0 for every launch made through this overload.
        startActivityForResult(intent, 0)
    }

    override fun finishActivity(requestCode: Int) {
        activity?.finishActivity(requestCode)
    }

    override fun getContext(): Context? = super.getContext()

    /**
     * True in every state but DESTROYED, including INITIALIZED before onCreate.
     */
    override fun isContextRunning(): Boolean = lifecycle.currentState != androidx.lifecycle.Lifecycle.State.DESTROYED

    override fun getSupportFragmentManager(): FragmentManager? =
        activity?.supportFragmentManager

    /**
     * Needs onCreateView to have run first; with rootView still null the !! throws.
     */
    override fun <T : View> findViewByIdOnFragment(@IdRes id: Int): T?
            = rootView!!.findViewById(id)

    override fun <T : ILifecycleComponent> attachComponent(clazz: Class<T>) {
        componentManager.apply {
            // An already loaded instance wins; the registered one is looked up only as a fallback.
            var component = findLoadedComponent(clazz)
            if (null == component) {
                component = findRegisteredComponent(clazz)
            }

            // If neither lookup finds the class, nothing is attached.
            component?.attach(lifecycle)
        }
    }

    override fun <T : ILifecycleComponent> detachComponent(clazz: Class<T>) {
        // Registered but unloaded components are left alone.
        componentManager.findLoadedComponent(clazz)?.detach()
    }

    override fun getComponentMngr(): IComponentManager = componentManager

    /** Whether the fragment is gone from its activity (or going), so its views must not be touched. */
    fun fragmentAllReadyRemoved(): Boolean = !isAdded || isRemoving || isDetached || activity == null

    @CallSuper
    override fun attachAllComponents() {
        // Gives the manager this fragment's lifecycle so it can attach the components it builds.
        componentManager.startBuildComponents(lifecycle)
    }
}
