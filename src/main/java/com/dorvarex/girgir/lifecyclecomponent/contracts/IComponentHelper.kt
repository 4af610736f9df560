package com.dorvarex.girgir.lifecyclecomponent.contracts

/** The holder of components: its context proxy, its component manager and attaching them. */
interface IComponentHelper<SERVICE : IComponentContextProxy> {

    fun getContextProxy(): SERVICE

    fun getComponentMngr(): IComponentManager

    fun <T : ILifecycleComponent> attachComponent(clazz: Class<T>)

    fun <T : ILifecycleComponent> detachComponent(clazz: Class<T>)

    fun attachAllComponents()
}
