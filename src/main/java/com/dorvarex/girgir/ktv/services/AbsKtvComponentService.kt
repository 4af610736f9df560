/*
 * Base class for components whose lifetime follows an Android Lifecycle. attach registers the
 * instance as an observer, and lifecycle events then drive the abstract onCreate and onDestroy
 * hooks. On ON_DESTROY the instance unloads itself from KtvModule's service manager and removes
 * its observer before subclass cleanup runs. getService2 looks up other components through that
 * same shared manager.
 */
package com.dorvarex.girgir.ktv.services

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.ktv.KtvModule
import log.KLog

/**
 *  Ktv 组件服务基类，随生命周期回调 onCreate/onDestroy
 */
abstract class AbsKtvComponentService : LifecycleEventObserver {

    abstract fun onCreate(owner: LifecycleOwner)

    abstract fun onDestroy(owner: LifecycleOwner)

    open fun getTag() = "AbsKtvComponentService"

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // tag 与消息只求值，不输出
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                getTag()
                "ON_CREATE $this."
                // Runs when the owner reaches CREATED; attaching to an owner that is already
                // created still delivers ON_CREATE, because an AndroidX Lifecycle replays events
                // up to its current state.
                onCreate(source)
            }
            Lifecycle.Event.ON_START -> {
                getTag()
                "ON_START $this."
            }
            Lifecycle.Event.ON_RESUME -> {
                getTag()
                "ON_RESUME $this."
            }
            Lifecycle.Event.ON_PAUSE -> {
                getTag()
                "ON_PAUSE $this."
            }
            Lifecycle.Event.ON_STOP -> {
                getTag()
                "ON_STOP $this."
            }
            Lifecycle.Event.ON_DESTROY -> {
                getTag()
                "ON_DESTROY $this."
                // The instance unloads and stops observing before onDestroy, so no later lifecycle
                // events reach it during subclass cleanup.
                unload()
                source.lifecycle.removeObserver(this)
                onDestroy(source)
            }
            else -> {
                // ignored
            }
        }
    }

    /**
     * 绑定生命周期，随生命周期自动回收
     */
    fun attach(owner: LifecycleOwner) {
        KLog.info(getTag(), "service attached to $owner.")
        owner.lifecycle.addObserver(this)
    }

    /**
     * 通过模块的服务管理器获取服务
     */
    fun <T : AbsKtvComponentService> getService2(serviceClass: Class<*>): T? {
        return KtvModule.getServiceManagerInstance().getService<T>(serviceClass)
    }

    /**
     * 服务卸载
     */
    fun unload() {
        KtvModule.getServiceManagerInstance().unloadService(this)
    }
}
