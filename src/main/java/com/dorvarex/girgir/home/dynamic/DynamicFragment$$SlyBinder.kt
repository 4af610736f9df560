/*
 * Passes bus messages to a DynamicFragment without keeping it alive. messages() declares
 * ServiceUnicastEvent as the one message type, and handlerMessage forwards a matching Message.obj
 * to onDynamicNotify.
 */
package com.dorvarex.girgir.home.dynamic

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ServiceUnicastEvent

/**
 * 将 ServiceUnicastEvent 消息分发给 DynamicFragment
 */
open class `DynamicFragment$$SlyBinder` internal constructor(fragment: DynamicFragment, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * Weak, so this binder does not hold the fragment in memory. Once the fragment is collected,
     * messages are dropped.
     */
    private val target: WeakReference<DynamicFragment> = WeakReference(fragment)

    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        val list = arrayListOf<SlyBridge.MessageInfo>()
        list.add(SlyBridge.MessageInfo(ServiceUnicastEvent::class.java, true , false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        target.get()?.let {
            if (message.obj is ServiceUnicastEvent) {
                it.onDynamicNotify(message.obj as ServiceUnicastEvent)
            }
        }
    }
}
