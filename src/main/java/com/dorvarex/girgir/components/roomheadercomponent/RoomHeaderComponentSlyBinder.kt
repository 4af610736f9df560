/*
 * Bridges SlyBus messages to RoomHeaderComponent. messages() declares the two event types it
 * handles, and handlerMessage forwards a matching message object to the component's event method.
 * The component is held through a WeakReference, so messages arriving after it is collected are
 * dropped.
 */
package com.dorvarex.girgir.components.roomheadercomponent

import android.os.Message
import com.dorvarex.girgir.video.events.JoinRoomEvent
import com.dorvarex.girgir.video.events.StartLiveEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `RoomHeaderComponent$$SlyBinder` internal constructor(component: RoomHeaderComponent, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private var target: WeakReference<RoomHeaderComponent>
    private var messageDispatcher: SlyBridge
    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val list = arrayListOf<SlyBridge.MessageEntry>()
        val item0 = SlyBridge.MessageEntry(JoinRoomEvent::class.java, true, false, 0L)
        list.add(item0)
        val item1 = SlyBridge.MessageEntry(StartLiveEvent::class.java, true, false, 0L)
        list.add(item1)
        return list
    }

    override fun handlerMessage(message: Message) {
        // Returns silently once the component has been garbage collected.
        val component = target.get() ?: return
        // Each type is checked on its own; an object that is neither event is ignored.
        if (message.obj is JoinRoomEvent) {
            component.onJoinRoomEvent(message.obj as JoinRoomEvent)
        }
        if (message.obj is StartLiveEvent) {
            component.onStartLiveEvent(message.obj as StartLiveEvent)
        }
    }

    init {
        target = WeakReference(component)
        this.messageDispatcher = messageDispatcher
    }
}
