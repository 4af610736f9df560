/*
 * Forwards broadcast events from the SlyBridge message bus to a RoomHeaderViewModel. The model is
 * held only through a weak reference, so this binder does not keep it alive. messages() subscribes
 * to ServiceBroadcastEvent, and handlerMessage passes each such event to the model's
 * roomDayRankAllScoreBroadcast.
 */
package com.dorvarex.girgir.components.roomheadercomponent

import android.os.Message
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ServiceBroadcastEvent
import java.lang.ref.WeakReference

class `RoomHeaderViewModel$$SlyBinder` internal constructor(model: RoomHeaderViewModel, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target: WeakReference<RoomHeaderViewModel>
    init {
        target = WeakReference(model)
    }

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val list = ArrayList<SlyBridge.MessageEntry>()
        list.add(SlyBridge.MessageEntry(ServiceBroadcastEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(msg: Message) {
        // Once the model has been collected, incoming messages are dropped.
        if (target.get() == null) { return }

        if (msg.obj is ServiceBroadcastEvent) {
            // The reference is read again here, so a safe call is used in case it was cleared
            // after the check above.
            target.get()?.roomDayRankAllScoreBroadcast(msg.obj as ServiceBroadcastEvent)
        }
    }
}
