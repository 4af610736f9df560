package com.dorvarex.girgir.ktv

import com.dorvarex.girgir.ktv.components.IComponentManager

/**
 * The KTV components loaded now, by the interface each registers under; a lookup made before the
 * component is loaded is answered when it registers. Services come from the module's service manager.
 */
class ComponentManager : IComponentManager {
    private val loaded = HashMap<Class<*>, Any>()
    private val waiting = HashMap<Class<*>, MutableList<(Any) -> Unit>>()

    override fun <T> addLoadedComponent(clazz: Class<T>, component: T) {
        loaded[clazz] = component as Any
        waiting.remove(clazz)?.forEach { it(component as Any) }
    }

    override fun removeLoadedComponent(clazz: Class<*>) {
        loaded.remove(clazz)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> findLoadedComponent(clazz: Class<T>, callback: (T) -> Unit) {
        val component = loaded[clazz]
        if (component != null) {
            callback(component as T)
        } else {
            waiting.getOrPut(clazz) { ArrayList() }.add { callback(it as T) }
        }
    }

    override fun <T> getService(clazz: Class<T>): T? = KtvModule.getServiceManagerInstance().getService(clazz)

    override fun clean() {
        loaded.clear()
        waiting.clear()
    }
}
