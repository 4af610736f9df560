/*
 * Routes SlyBus messages to an ActivityBannerImpl held through a WeakReference. messages()
 * declares interest in unicast and broadcast service events, and handlerMessage passes each
 * message to the matching handler by the type of its obj. Once the component has been collected,
 * incoming messages are dropped.
 */
package com.dorvarex.girgir.activitybanner

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ServiceBroadcastEvent
import tv.athena.service.api.event.ServiceUnicastEvent

class `ActivityBannerImpl$$SlyBinder` internal constructor(impl: ActivityBannerImpl, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target = WeakReference<ActivityBannerImpl>(impl)

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        return ArrayList<SlyBridge.MessageEntry>().apply {
            add(SlyBridge.MessageEntry(ServiceUnicastEvent::class.java, true, false, 0L))
            add(SlyBridge.MessageEntry(ServiceBroadcastEvent::class.java, true, false, 0L))
        }
    }

    override fun handlerMessage(message: Message) {
        target.get()?.let {
            // The two type checks are independent, and an obj that matches neither type is
            // ignored.
            if (message.obj is ServiceUnicastEvent) {
                it.activityWindowListUnicast(message.obj as ServiceUnicastEvent)
            }
            if (message.obj is ServiceBroadcastEvent) {
                it.activityWindowListBroadcast(message.obj as ServiceBroadcastEvent)
            }
        }
    }
}
