/*
 * A lifecycle component owns a LifecycleRegistry that mirrors a parent Lifecycle held through a
 * weak reference. attach creates the registry, observes it with the component itself, and adds
 * eventObserver to the parent. Parent events set the registry state, the registry dispatches the
 * resulting events back to onStateChanged, and that routes them to the onX hooks. On ON_DESTROY
 * the component releases the registry, so getLifecycle falls back to an always-DESTROYED
 * EmptyLifecycle. That fallback makes the component attachable again.
 */
package com.dorvarex.girgir.lifecyclecomponent

import android.util.Log
import androidx.annotation.CallSuper
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentContextProxy
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent
import java.lang.ref.WeakReference
import tv.athena.klog.api.Logger

/**
 * 抽象的 LifecycleComponent。
 * 具备一个独立的 [Lifecycle]。
 */
abstract class LifecycleComponent<SERVICE : IComponentContextProxy>(
    protected val helper: IComponentHelper<SERVICE>,
    override var isInitOnRegistry: Boolean
) : LifecycleEventObserver, LifecycleOwner, ILifecycleComponent {

    companion object {
        private class EmptyLifecycle : Lifecycle() {
            override fun getCurrentState(): State = State.DESTROYED

            override fun addObserver(observer: LifecycleObserver) {
                Log.i("LifecycleComponent", "addObserver on EMPTY Observer.")
                if (observer is GenericLifecycleObserver) {
                    observer.onStateChanged(object : LifecycleOwner { override fun getLifecycle(): Lifecycle = this@EmptyLifecycle }, Event.ON_DESTROY)
                }
            }

            override fun removeObserver(observer: LifecycleObserver) = Unit
        }
    }

    /**
     * 实际的 Lifecycle 容器。
     */
    private var registry: LifecycleRegistry? = null

    private var lifecycleRef: WeakReference<Lifecycle>? = null

    protected open val logTag: String
        get() = "LifecycleComponent"

    protected val contextProxy: SERVICE = helper.getContextProxy()

    protected val componentManager: IComponentManager = helper.getComponentMngr()

    /**
     * A new EmptyLifecycle is returned on every call while no registry exists.
     */
    final override fun getLifecycle(): Lifecycle = registry ?: EmptyLifecycle()

    override fun attach(owner: Lifecycle) {
        // Blocks a second attach while live; an unattached or released component reports DESTROYED
        // and passes.
        if (getLifecycle().currentState.isAtLeast(Lifecycle.State.CREATED)) {
            Logger.info(logTag, "lifecycle component has already attached, ignored.")
            return
        }

        Logger.info(logTag, "${this.javaClass} has attached.")

        clearLifecycleRef()

        lifecycleRef = WeakReference(owner)

        // A fresh registry starts at INITIALIZED and moves only when eventObserver or detach sets
        // its state.
        registry = LifecycleRegistry(this)

        getLifecycle().addObserver(this)

        // A LifecycleRegistry parent replays events up to its current state on addObserver, so a
        // component attached late still catches up.
        lifecycleRef?.get()?.addObserver(eventObserver)
    }

    /**
     * self detach from lifecycle.
     */
    override fun detach() {
        if (!getLifecycle().currentState.isAtLeast(Lifecycle.State.CREATED)) {
            Log.i(logTag, "attempt detach, but component has not been attached, ignore.")
            return
        }

        Logger.info(logTag, "${this.javaClass} has been detached.")

        // From RESUMED this makes the registry dispatch ON_PAUSE, ON_STOP and then ON_DESTROY to
        // onStateChanged, which ends in release.
        registry?.currentState = Lifecycle.State.DESTROYED
    }

    private fun clearLifecycleRef() {
        lifecycleRef?.clear()
        lifecycleRef = null
    }

    /**
     * 可被外部 Lifecycle 持有。
     */
    private val eventObserver = LifecycleEventObserver { source, event ->
        when (event) {
            // Each event maps to the state it leaves the parent in; for example ON_PAUSE from
            // RESUMED sets STARTED, and the registry then emits ON_PAUSE itself.
            Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_STOP -> {
                registry?.currentState = Lifecycle.State.CREATED
            }
            Lifecycle.Event.ON_START, Lifecycle.Event.ON_PAUSE -> {
                registry?.currentState = Lifecycle.State.STARTED
            }
            Lifecycle.Event.ON_RESUME -> {
                registry?.currentState = Lifecycle.State.RESUMED
            }
            Lifecycle.Event.ON_DESTROY -> {
                registry?.currentState = Lifecycle.State.DESTROYED
            }
            Lifecycle.Event.ON_ANY -> this@LifecycleComponent.onStateChanged(source, event)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                // Runs before release, so the hook still sees the registry and parent reference.
                onDestroy(source)
                /**
                 * Important!!!:
                 * 不需要手动将 Component 从 Component Manager 中移除。仅控制 Lifecycle Clear !
                 */
                release()
            }
            Lifecycle.Event.ON_CREATE -> onCreate(source)
            Lifecycle.Event.ON_START -> onStart(source)
            Lifecycle.Event.ON_RESUME -> onResume(source)
            Lifecycle.Event.ON_PAUSE -> onPause(source)
            Lifecycle.Event.ON_STOP -> onStop(source)
            Lifecycle.Event.ON_ANY -> Unit
        }
    }

    /**
     * private call
     */
    private fun release() {
        Log.i(logTag, "Lifecycle Component cleared.")
        getLifecycle().removeObserver(this)

        // Unhooks from the parent while the reference is still readable, so the parent stops
        // driving the cleared component.
        lifecycleRef?.get()?.removeObserver(eventObserver)
        // With the registry gone, getLifecycle reports DESTROYED again, which lets a later attach
        // proceed.
        registry = null

        lifecycleRef?.clear()
    }

    /**
     * Hooks log only; overrides must call super.
     */
    @CallSuper
    protected open fun onCreate(lifecycleOwner: LifecycleOwner) {
        Log.i(logTag, "onCreate")
    }

    @CallSuper
    protected open fun onStart(lifecycleOwner: LifecycleOwner) {
        Log.i(logTag, "onStart")
    }

    @CallSuper
    protected open fun onResume(lifecycleOwner: LifecycleOwner) {
        Log.i(logTag, "onResume")
    }

    @CallSuper
    protected open fun onPause(lifecycleOwner: LifecycleOwner) {
        Log.i(logTag, "onPause")
    }

    @CallSuper
    protected open fun onStop(lifecycleOwner: LifecycleOwner) {
        Log.i(logTag, "onStop")
    }

    @CallSuper
    protected open fun onDestroy(lifecycleOwner: LifecycleOwner) {
        Log.i(logTag, "onDestroy")
    }
}
