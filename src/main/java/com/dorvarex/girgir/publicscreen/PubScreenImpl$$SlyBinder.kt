/*
 * Delivers bus messages to a PubScreenImpl without keeping it alive. messages() registers interest
 * in ServiceBroadcastEvent, and handlerMessage() passes each such event to
 * onSendFollowStatusMessage. If the weakly held target has already been collected, the event is
 * dropped without any action.
 */
package com.dorvarex.girgir.publicscreen

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ServiceBroadcastEvent

open class `PubScreenImpl$$SlyBinder` internal constructor(pubScreenImpl: PubScreenImpl, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target: WeakReference<PubScreenImpl> = WeakReference(pubScreenImpl)

    override fun messages(): ArrayList<SlyBridge.MessageEntry> = ArrayList<SlyBridge.MessageEntry>().apply {
        add(SlyBridge.MessageEntry(ServiceBroadcastEvent::class.java, true, false, 0L))
    }

    override fun handlerMessage(msg: Message) {
        target.get()?.apply {
            when(msg.obj) {
                is ServiceBroadcastEvent -> onSendFollowStatusMessage(msg.obj as ServiceBroadcastEvent)
            }
        }
    }
}
