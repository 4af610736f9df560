/*
 * Routes Sly messages to a GlobalGiftBroadcastManager. messages() subscribes to
 * RevenueBroadcastEvent and PushMessage, and handlerMessage forwards each message whose obj has
 * one of those types to the matching handler.
 */
package com.dorvarex.girgir.home.globalgiftbroadcast

import android.os.Message
import tv.athena.core.sly.SlyBridge
import event.PushMessage
import event.RevenueBroadcastEvent
import java.lang.ref.WeakReference

class `GlobalGiftBroadcastManager$$SlyBinder`(target: GlobalGiftBroadcastManager,messageDispatcher: SlyBridge)  :SlyBridge.IMessageHandler {
    private val target= WeakReference(target)
    private val messageDispatcher= messageDispatcher

    override fun handlerMessage(msg: Message) {
        // The manager is held weakly, so once it is collected, messages are dropped here.
        target.get()?:return
        if (msg.obj is RevenueBroadcastEvent) {
            target.get()?.commonBroadcastEvent((msg.obj as RevenueBroadcastEvent))
        }
        if (msg.obj is PushMessage) {
            target.get()?.serviceUnicastEvent((msg.obj as PushMessage))
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        return arrayListOf<SlyBridge.Subscription>().apply {
            add(SlyBridge.Subscription(event.RevenueBroadcastEvent::class.java, true, false, 0L))
            add(SlyBridge.Subscription(event.PushMessage::class.java, true, false, 0L))
        }
    }
}
