package com.dorvarex.girgir.ktv.components

/** The KTV module's loaded components, looked up by the interface they register under. */
interface IComponentManager {
    fun <T> addLoadedComponent(clazz: Class<T>, component: T)

    fun removeLoadedComponent(clazz: Class<*>)

    fun <T> findLoadedComponent(clazz: Class<T>, callback: (T) -> Unit)

    fun <T> getService(clazz: Class<T>): T?

    fun clean()
}
