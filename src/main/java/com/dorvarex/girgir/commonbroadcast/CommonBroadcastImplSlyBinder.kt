/*
 * Routes ServiceBroadcastEvent messages from SlyBridge to CommonBroadcastImpl.onBroadcast, holding
 * the component weakly so it can be collected once it is gone.
 */
package com.dorvarex.girgir.commonbroadcast

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ServiceBroadcastEvent

/** Hands the bus's server broadcasts to [CommonBroadcastImpl.onBroadcast]. */
class `CommonBroadcastImpl$$SlyBinder` internal constructor(impl: CommonBroadcastImpl, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference<CommonBroadcastImpl>(impl)

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        return ArrayList<SlyBridge.MessageEntry>().apply {
            // The one message type this binder asks for.
            add(SlyBridge.MessageEntry(ServiceBroadcastEvent::class.java, true, false, 0L))
        }
    }

    override fun handlerMessage(message: Message) {
        target.get()?.let {
            // A message that is not a ServiceBroadcastEvent, or one that arrives after the target
            // was collected, is dropped.
            if (message.obj is ServiceBroadcastEvent) {
                it.onBroadcast(message.obj as ServiceBroadcastEvent)
            }
        }
    }
}
