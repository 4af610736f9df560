/*
 * Bridges Sly messages to IntimateSessionFragment. messages() subscribes to IMOpenStatusEvent and
 * InvisibleChangeEvent, and handlerMessage sends each incoming object to the matching handler
 * method. The fragment is held only through a WeakReference, so the binder does not keep it in
 * memory.
 */
package com.dorvarex.girgir.im.ui.session.sessionandintimate

import android.os.Message
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.event.InvisibleChangeEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/**
 * Sly消息订阅者
 */
class `IntimateSessionFragment$$SlyBinder`(
    target: IntimateSessionFragment,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target = WeakReference(target)

    override fun handlerMessage(message: Message) {
        // If the fragment has already been collected, the message is dropped.
        val theTarget = target.get() ?: return
        // Two separate checks rather than else-if. An object matching neither type is ignored.
        if (message.obj is IMOpenStatusEvent) {
            theTarget.onIMOpenEvent(message.obj as IMOpenStatusEvent)
        }
        if (message.obj is InvisibleChangeEvent) {
            theTarget.onInvisibleChangeEvent(message.obj as InvisibleChangeEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val subscriptions = ArrayList<SlyBridge.Subscription>()
        subscriptions.add(
            SlyBridge.Subscription(
                IMOpenStatusEvent::class.java,
                true,
                false,
                0L
            )
        )
        subscriptions.add(
            SlyBridge.Subscription(
                InvisibleChangeEvent::class.java,
                true,
                false,
                0L
            )
        )
        return subscriptions
    }
}
