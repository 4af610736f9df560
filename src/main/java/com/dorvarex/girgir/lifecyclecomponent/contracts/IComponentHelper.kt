package com.dorvarex.girgir.lifecyclecomponent.contracts

import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.core.IRoomServiceApi

/** The holder of components: its context proxy, its component manager and attaching them. */
interface IComponentHelper<SERVICE : IComponentContextProxy> {

    fun getContextProxy(): SERVICE

    fun getComponentMngr(): IComponentManager

    fun <T : ILifecycleComponent> attachComponent(clazz: Class<T>)

    fun <T : ILifecycleComponent> detachComponent(clazz: Class<T>)

    fun attachAllComponents()

    /** A feature of the room the components run in (its link, user card, …), by its type. */
    fun <T : IRoomServiceApi> apiService(apiClass: Class<T>): T? = LiveExitHelper.instance.getApi(apiClass)
}
