package com.dorvarex.girgir.ktv.services

import androidx.lifecycle.LifecycleOwner

/** The KTV module's component services, one of each class, living as long as the lifecycle they attach to. */
interface IServiceManager {
    fun <T> getService(serviceClass: Class<*>): T?

    fun loadService(serviceClass: Class<*>, owner: LifecycleOwner): AbsKtvComponentService?

    fun unloadService(service: AbsKtvComponentService)
}
