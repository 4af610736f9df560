/*
 * Passes each RevenueBroadcastEvent message on to a ComboManager that is held only weakly; once
 * the manager is collected, messages are dropped.
 */
package com.dorvarex.girgir.revenue.combo

import android.os.Message
import broadcast.RevenueBroadcastEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

/** Delivers the group broadcasts to ComboManager. */
class `ComboManager$$SlyBinder`(impl: ComboManager?, private var messageDispatcher: SlyBridge?) : SlyBridge.IMessageHandler {
    private val target = WeakReference(impl)

    override fun handlerMessage(message: Message) {
        // A collected target ends the handling here, so a binder that outlives its manager does
        // nothing.
        val obj = target.get() ?: return
        (message.obj as? RevenueBroadcastEvent)?.let { obj.receivedRevennueBroadcast(it) }
    }

    /**
     * The one subscription is for RevenueBroadcastEvent, the only type that handlerMessage
     * forwards.
     */
    override fun messages(): ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(RevenueBroadcastEvent::class.java, true, false, 0L)
    )
}
