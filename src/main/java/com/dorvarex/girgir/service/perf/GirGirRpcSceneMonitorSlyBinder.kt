/*
 * Routes Sly messages to GirGirRpcSceneMonitor. messages() declares the login-success, logout and
 * kick-out subscriptions, and handlerMessage calls the matching handler according to the runtime
 * type of msg.obj. The monitor is held through a weak reference, so the binder never keeps it
 * alive, and once it is collected, incoming messages are dropped.
 */
package com.dorvarex.girgir.service.perf

import android.os.Message
import com.dorvarex.girgir.service.LoginSuccessReqEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import event.KickOutEvent
import event.LogoutEvent

class `GirGirRpcSceneMonitor$$SlyBinder`(monitor: GirGirRpcSceneMonitor, private val  messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target: WeakReference<GirGirRpcSceneMonitor> =
        WeakReference(monitor)

    override fun handlerMessage(msg: Message) {
        val instance = target.get() ?: return
        // These are separate if checks, not else-if, so every type test runs for each message.
        if(msg.obj is LoginSuccessReqEvent) {
            instance.onLoginSuccessReqEvent(msg.obj as LoginSuccessReqEvent)
        }
        if(msg.obj is LogoutEvent) {
            instance.onLogout(msg.obj as LogoutEvent)
        }
        if(msg.obj is KickOutEvent) {
            instance.onKickOutEvent(msg.obj as KickOutEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list = arrayListOf<SlyBridge.Subscription>()
        list.add(SlyBridge.Subscription(LoginSuccessReqEvent::class.java, true, false, 0L));
        list.add(SlyBridge.Subscription(LogoutEvent::class.java, true, false, 0L));
        list.add(SlyBridge.Subscription(KickOutEvent::class.java, true, false, 0L));
        return list
    }
}
