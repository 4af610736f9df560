package com.dorvarex.girgir.lifecyclecomponent.contracts

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle

/**
 * Contract for components bound to a Lifecycle. Components are registered first, then
 * startBuildComponents runs on the main thread. Each built instance is added with
 * addLoadedComponent and announced with dispatchComponentLoadFinished. whenItLoaded runs its
 * callback once that load happens, and findLoadedComponent sees only added instances.
 */
interface IComponentManager {

    /**
     * register Components。
     *
     * @param component   Components instance
     */
    fun <T : ILifecycleComponent> registerComponent(vararg component: T)

    /**
     * call this to bind activity to start load component
     */
    @MainThread
    fun startBuildComponents(owner: Lifecycle)

    /**
     * Find registered instance of [ILifecycleComponent].
     *
     * @param componentClazz [ILifecycleComponent] interface
     */
    fun <T : ILifecycleComponent> findRegisteredComponent(componentClazz: Class<T>) : T?

    /**
     * Find instance of [ILifecycleComponent] has been bind to component manager.
     *
     * @param componentClazz [ILifecycleComponent] interface
     */
    fun <T : ILifecycleComponent> findLoadedComponent(componentClazz: Class<T>) : T?

    /**
     * Find instance of [ILifecycleComponent] has already created.
     */
    fun getAllLoadedComponents(): List<ILifecycleComponent>

    /**
     * add loaded component instance
     */
    fun <T : ILifecycleComponent> addLoadedComponent(componentClazz: Class<T>, componentIns: T)

    /**
     * a component has already loaded, call this to indicate component loaded finish.
     */
    fun <T : ILifecycleComponent> dispatchComponentLoadFinished(componentClazz: Class<T>)

    /**
     * Runs [function] with the component of [componentClazz] once it is loaded.
     */
    fun <T : ILifecycleComponent> whenItLoaded(componentClazz: Class<T>, function: (loadedComponent: T) -> Unit)

    /**
     * Removes the component of [componentClazz] that has not been loaded.
     */
    fun <T : ILifecycleComponent> removeUnloadedComponent(componentClazz: Class<T>): Unit
}
