/*
 * Registers for MinimizeRoomEvent messages on the Sly bus and forwards each one to the bound
 * BlinddateApiImpl.
 */
package com.dorvarex.girgir

import android.os.Message
import com.dorvarex.girgir.blinddate.MinimizeRoomEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

/** Hands a minimized room's event to [BlinddateApiImpl.onMinimizeRoom] on the main thread. */
class `BlinddateApiImpl$$SlyBinder` internal constructor(impl: BlinddateApiImpl, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Held weakly, so the binder does not keep the impl alive; once the impl is collected, events
     * are dropped.
     */
    private val target = WeakReference<BlinddateApiImpl>(impl)

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        return ArrayList<SlyBridge.MessageEntry>().apply {
            add(SlyBridge.MessageEntry(MinimizeRoomEvent::class.java, true, false, 0L))
        }
    }

    /**
     * Messages carrying anything else are ignored.
     */
    override fun handlerMessage(message: Message) {
        (message.obj as? MinimizeRoomEvent)?.let { target.get()?.onMinimizeRoom(it) }
    }
}
