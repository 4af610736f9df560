/*
 * Gives a component its own lifecycle that mirrors a host Lifecycle it is attached to. attach
 * creates a fresh LifecycleRegistry, registers the component on it and registers eventObserver on
 * the host. handleEvent turns each host event into a state for the component's own registry, and
 * the registry then dispatches the resulting events to onStateChanged and the open hooks. The host
 * is held only through weak references, and host ON_DESTROY ends in clear, which drops every
 * reference.
 */
package com.dorvarex.girgir.ktv.base

import androidx.annotation.CallSuper
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.log.LogFacade
import java.lang.ref.WeakReference

/**
 * desc   : lifecycle component.
 */
open class LifecycleComponent: LifecycleOwner, LifecycleEventObserver, ILifecycleComponent {

    /**
     * Weak, so the component does not keep the host lifecycle alive.
     */
    private var lifecycleRef: WeakReference<Lifecycle>? = null
    private var lifecycleRegistry: LifecycleRegistry? = null
    /**
     * Taken from the source of the host's ON_CREATE; destroy does nothing while it is null or
     * collected.
     */
    private var ownerRef: WeakReference<LifecycleOwner>? = null
    private val eventObserver: LifecycleEventObserver

    init {
        eventObserver = LifecycleEventObserver { owner, event ->
            handleEvent(this, owner, event)
        }
    }

    override fun attach(owner: Lifecycle) {
        // A registry at CREATED or above means a live attachment; a new registry stays INITIALIZED
        // until the host reaches CREATED.
        if (lifecycleRegistry?.currentState?.isAtLeast(Lifecycle.State.CREATED) == true) {
            LogFacade.info(tag, "lifecycle component has already attached, ignored.")
            return
        }

        LogFacade.info(tag, "$javaClass has attached.")

        clearRefs()
        lifecycleRef = WeakReference(owner)
        lifecycleRegistry = LifecycleRegistry(this)

        // Attention: must observe the own lifecycle.
        this.lifecycle.addObserver(this)

        lifecycleRef?.let {
            // For a LifecycleRegistry host, adding an observer replays events up to the host's
            // current state, so attaching to a resumed host runs onCreate, onStart and onResume at
            // once.
            it.get()?.addObserver(eventObserver)
        }
    }

    override fun detach() {
        // Also ignored after clear, because lifecycle then reports DESTROYED.
        if (lifecycleRegistry?.currentState?.isAtLeast(Lifecycle.State.CREATED) != true) {
            LogFacade.info(tag, "attempt detach, but component has not been attached, ignore.")
            return
        }

        LogFacade.info(tag, "$javaClass has been detached.")

        destroy()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Receives events from the component's own registry, not from the host; ON_DESTROY goes to
        // destroy so teardown follows a single path.
        when (event) {
            Lifecycle.Event.ON_CREATE -> onCreate(source)
            Lifecycle.Event.ON_RESUME -> onResume(source)
            Lifecycle.Event.ON_START -> onStart(source)
            Lifecycle.Event.ON_STOP -> onStop(source)
            Lifecycle.Event.ON_PAUSE -> onPause(source)
            Lifecycle.Event.ON_DESTROY -> destroy()
            else -> {}
        }
    }

    fun clear() {
        LogFacade.info(tag, "Lifecycle Component cleared.")

        // Both observers are removed before the registry and host references are nulled, because
        // each removal needs them.
        lifecycle.removeObserver(this)
        lifecycleRef?.get()?.removeObserver(eventObserver)

        lifecycleRegistry = null
        lifecycleRef?.clear()
        lifecycleRef = null

        ownerRef?.clear()
        ownerRef = null
    }

    /**
     * Drops only the weak references and keeps the registry, so attach can bind a new host.
     */
    fun clearRefs() {
        lifecycleRef?.clear()
        lifecycleRef = null

        ownerRef?.clear()
        ownerRef = null
    }

    fun destroy() {
        ownerRef?.get()?.let {
            onDestroy(it)
            clear()
        }
    }

    open val tag: String
        get() = "LifecycleComponent"

    override fun getLifecycle(): Lifecycle {
        // Without a registry, callers get a lifecycle that reports DESTROYED instead of null.
        return lifecycleRegistry ?: EmptyLifecycle()
    }

    @CallSuper
    open fun onCreate(lifecycleOwner: LifecycleOwner) {
        LogFacade.info(tag, "onCreate")
    }

    @CallSuper
    open fun onStart(lifecycleOwner: LifecycleOwner) {
        LogFacade.info(tag, "onStart")
    }

    @CallSuper
    open fun onResume(lifecycleOwner: LifecycleOwner) {
        LogFacade.info(tag, "onResume")
    }

    @CallSuper
    open fun onPause(lifecycleOwner: LifecycleOwner) {
        LogFacade.info(tag, "onPause")
    }

    @CallSuper
    open fun onStop(lifecycleOwner: LifecycleOwner) {
        LogFacade.info(tag, "onStop")
    }

    @CallSuper
    open fun onDestroy(lifecycleOwner: LifecycleOwner) {
        LogFacade.info(tag, "onDestroy")
    }

    companion object CivilizationHolder {
        /**
         * Setting a target state makes the registry emit the events in between; for example, host
         * ON_PAUSE sets STARTED from RESUMED, which dispatches ON_PAUSE to onStateChanged.
         */
        private fun handleEvent(component: LifecycleComponent, source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    component.lifecycleRegistry?.currentState = Lifecycle.State.CREATED
                    component.ownerRef?.clear()
                    component.ownerRef = WeakReference(source)
                }
                Lifecycle.Event.ON_START,
                Lifecycle.Event.ON_PAUSE -> {
                    component.lifecycleRegistry?.currentState = Lifecycle.State.STARTED
                }
                Lifecycle.Event.ON_RESUME -> {
                    component.lifecycleRegistry?.currentState = Lifecycle.State.RESUMED
                }
                Lifecycle.Event.ON_STOP -> {
                    component.lifecycleRegistry?.currentState = Lifecycle.State.CREATED
                }
                Lifecycle.Event.ON_DESTROY -> {
                    // moving the own registry to DESTROYED dispatches ON_DESTROY to this component,
                    // which then clears itself and unbinds all references.
                    component.lifecycleRegistry?.currentState = Lifecycle.State.DESTROYED
                }
                Lifecycle.Event.ON_ANY -> {
                    component.onStateChanged(source, event)
                }
            }
        }

        /**
         * Lifecycle used when no registry exists; it is always DESTROYED and keeps no observers.
         */
        class EmptyLifecycle : Lifecycle() {
            override fun addObserver(observer: LifecycleObserver) {
                LogFacade.info("LifecycleComponent", "addObserver on EMPTY Observer.")
                // Only GenericLifecycleObserver instances are notified, and they get ON_DESTROY at
                // once; other observers are ignored.
                if (observer is GenericLifecycleObserver) {
                    observer.onStateChanged(object : LifecycleOwner { override fun getLifecycle(): Lifecycle = this@EmptyLifecycle }, Event.ON_DESTROY)
                }
            }

            override fun removeObserver(observer: LifecycleObserver) {
                // no-op
            }

            override fun getCurrentState(): State {
                return State.DESTROYED
            }
        }
    }
}
