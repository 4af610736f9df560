/*
 * Passes Sly messages to WebViewService: messages subscribes to LogoutEvent and KickOutEvent, and
 * handlerMessage picks the handler from the type of msg.obj.
 */
package com.dorvarex.girgir.webview

import android.os.Message
import event.KickOutEvent
import event.LogoutEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `WebViewService$$SlyBinder`(service: WebViewService, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {
    /**
     * A weak reference, so once the service has been collected, messages are dropped without
     * error.
     */
    private val target: WeakReference<WebViewService> = WeakReference(service)

    override fun handlerMessage(msg: Message) {
        val tmpService: WebViewService = target.get() ?: return
        val `object` = msg.obj
        if (`object` is LogoutEvent) {
            tmpService.onLogout(`object`)
        }
        val object1 = msg.obj
        if (object1 is KickOutEvent) {
            tmpService.onKickOut(object1)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val ret: ArrayList<SlyBridge.Subscription> = ArrayList()
        ret.add(SlyBridge.Subscription(LogoutEvent::class.java, true, false, 0L))
        ret.add(SlyBridge.Subscription(KickOutEvent::class.java, true, false, 0L))
        return ret
    }


}
