/*
 * Routes SlyBus messages to a PermissionImpl. It declares UnicastEvent as its single subscribed
 * message type and passes each such message object to registerUnicast.
 */
package com.dorvarex.girgir.permission

import android.os.Message
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.UnicastEvent
import java.lang.ref.WeakReference
import java.util.ArrayList

class `PermissionImpl$$SlyBinder` internal constructor(impl: PermissionImpl, private val messageDispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {

    /**
     * The weak reference lets the PermissionImpl be garbage-collected while it is still
     * registered. Messages that arrive after that are dropped.
     */
    private val target: WeakReference<PermissionImpl> = WeakReference(impl)

    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        val list = ArrayList<SlyBridge.MessageInfo>()

        list.add(SlyBridge.MessageInfo(UnicastEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(message: Message) {
        val tar = target.get() ?: return
        val obj = message.obj
        if (obj is UnicastEvent) {
            tar.registerUnicast(obj)
        }
    }
}
