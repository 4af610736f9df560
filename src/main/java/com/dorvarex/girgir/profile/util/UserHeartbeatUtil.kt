/*
 * Runs a once-a-minute user heartbeat while the user is logged in. After register() subscribes
 * this object to SlyBus, a login success starts the timer and a logout stops it. Each tick sends
 * the current sid through UserRepository on the main thread. The disposable is the only state
 * shared between starting and stopping.
 */
package com.dorvarex.girgir.profile.util

import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.LoginSuccessEvent
import tv.athena.auth.api.LogoutEvent
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import com.dorvarex.girgir.repository.UserRepository
import java.util.concurrent.TimeUnit

/**
 * @Description: 用户心跳
 */
object UserHeartbeatUtil {

    /**
     * Read on every tick, so a new value is sent from the next tick on without restarting the
     * timer.
     */
    var sid: Long = 0

    private var heartbeatDisposable: Disposable? = null

    fun register() {
        SlyBus.subscribe(this)
    }

    @MessageBinding
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        Logger.info("UserHeartbeatUtil", "onLoginSuccessEvent(), uid:" + event.uid)
        startHeartbeat()
    }

    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) {
        Logger.info("UserHeartbeatUtil", "onLogoutEvent()")
        stopHeartbeat()
    }

    /**
     * 停止心跳
     */
    fun stopHeartbeat() {
        if (heartbeatDisposable?.isDisposed == false) {
            heartbeatDisposable?.dispose()
            Logger.info("UserHeartbeatUtil", "stopUserHeartBeat(), sid is: $sid")
        }
    }

    /**
     * 开始心跳
     */
    fun startHeartbeat() {
        // Disposing any running timer first keeps at most one heartbeat subscription alive when
        // login fires more than once.
        stopHeartbeat()
        // An initial delay of 0 sends the first heartbeat immediately, then one every minute after
        // that.
        heartbeatDisposable = Observable.interval(0, 1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Logger.info("UserHeartbeatUtil", "startUserHeartBeeat(), sid is: $sid")
                UserRepository.sendUserHeartbeat(sid)
            }
    }
}
