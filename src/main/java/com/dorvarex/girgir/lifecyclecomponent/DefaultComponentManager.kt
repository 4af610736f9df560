/*
 * Keeps three maps: registered instances, loaded instances, and callbacks waiting for a type to
 * load. registerComponent fills the first. startBuildComponents and addLoadedComponent fill the
 * second. dispatchComponentLoadFinished empties the third for the component that loaded. Lookups
 * try the exact class key first. They then take the first entry, in insertion order, that is an
 * instance of the requested type.
 */
package com.dorvarex.girgir.lifecyclecomponent

import androidx.lifecycle.Lifecycle
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

/**
 * Keeps the registered components of one holder. startBuildComponents attaches those built on
 * registry to the holder's lifecycle and marks them loaded; others load when their holder says so.
 */
class DefaultComponentManager : IComponentManager {

    /**
     * Keyed by each instance's runtime class, so a second instance of the same class replaces the
     * first. Insertion order sets the order in which startBuildComponents attaches components.
     */
    private val registered = LinkedHashMap<Class<*>, ILifecycleComponent>()
    private val loaded = LinkedHashMap<Class<*>, ILifecycleComponent>()
    /**
     * Keyed by the class passed to whenItLoaded, which may be an interface. Each list runs at most
     * once and is then removed.
     */
    private val waiting = HashMap<Class<*>, MutableList<(ILifecycleComponent) -> Unit>>()

    override fun <T : ILifecycleComponent> registerComponent(vararg component: T) {
        component.forEach { registered[it.javaClass] = it }
    }

    override fun startBuildComponents(owner: Lifecycle) {
        registered.values.filter { it.isInitOnRegistry }.forEach { component ->
            component.attach(owner)
            // The component is recorded as loaded before the dispatch below, because dispatch
            // looks it up through findLoadedComponent.
            loaded[component.javaClass] = component
            dispatchComponentLoadFinished(component.javaClass)
        }
    }

    override fun <T : ILifecycleComponent> findRegisteredComponent(componentClazz: Class<T>): T? =
        find(registered, componentClazz)

    override fun <T : ILifecycleComponent> findLoadedComponent(componentClazz: Class<T>): T? =
        find(loaded, componentClazz)

    override fun getAllLoadedComponents(): List<ILifecycleComponent> = loaded.values.toList()

    override fun <T : ILifecycleComponent> addLoadedComponent(componentClazz: Class<T>, componentIns: T) {
        // Only stores the instance. Callbacks waiting for it run only when
        // dispatchComponentLoadFinished is called afterwards.
        loaded[componentClazz] = componentIns
    }

    override fun <T : ILifecycleComponent> dispatchComponentLoadFinished(componentClazz: Class<T>) {
        val component = findLoadedComponent(componentClazz) ?: return
        // filter copies the keys into a list first, so removing entries from waiting does not
        // disturb the iteration. A callback waiting on an interface runs when any implementer
        // finishes loading.
        waiting.keys.filter { it.isInstance(component) }.forEach { key ->
            waiting.remove(key)?.forEach { it(component) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ILifecycleComponent> whenItLoaded(componentClazz: Class<T>, function: (loadedComponent: T) -> Unit) {
        val component = findLoadedComponent(componentClazz)
        if (component != null) {
            function(component)
        } else {
            // Queued callbacks receive the loaded instance, cast back to the type the caller asked
            // for.
            waiting.getOrPut(componentClazz) { mutableListOf() }.add { function(it as T) }
        }
    }

    override fun <T : ILifecycleComponent> removeUnloadedComponent(componentClazz: Class<T>) {
        if (findLoadedComponent(componentClazz) == null) {
            // Acts only when nothing matching is loaded. It then drops the class and every
            // registered subclass or implementer of it.
            registered.keys.filter { componentClazz.isAssignableFrom(it) }.forEach { registered.remove(it) }
        }
    }

    /** The component registered under [clazz], or one that implements it. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> find(map: Map<Class<*>, ILifecycleComponent>, clazz: Class<T>): T? =
        (map[clazz] ?: map.values.firstOrNull { clazz.isInstance(it) }) as T?
}
