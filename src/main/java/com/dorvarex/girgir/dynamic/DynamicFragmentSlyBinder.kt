/*
 * Routes bus messages to DynamicFragment: messages() subscribes to PushMessage, and handlerMessage
 * passes each PushMessage it receives to onDynamicNotify.
 */
package com.dorvarex.girgir.dynamic

import android.os.Message
import push.PushMessage
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `DynamicFragment$$SlyBinder`(target: DynamicFragment, messageDispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {
    /**
     * Held weakly, so the binder never keeps the fragment alive, and once the fragment is
     * collected, messages are dropped.
     */
    private val target = WeakReference(target)
    private val messageDispatcher = messageDispatcher

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list = arrayListOf<SlyBridge.Subscription>()
        list.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        val target = target.get() ?: return
        when (val evt = message.obj) {
            is PushMessage -> target.onDynamicNotify(evt)
        }
    }
}
