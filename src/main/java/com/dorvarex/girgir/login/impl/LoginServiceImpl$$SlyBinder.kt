/*
 * Passes KickOutEvent messages from the Sly bus to LoginServiceImpl.onKickOut, holding the service
 * only weakly.
 */
package com.dorvarex.girgir.login.impl

import android.os.Message
import event.KickOutEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

/** Hands kick-out events to LoginServiceImpl.onKickOut. */
internal class `LoginServiceImpl$$SlyBinder`(service: LoginServiceImpl, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target = WeakReference(service)

    override fun handlerMessage(message: Message) {
        // Once the service has been collected, messages are dropped, and any message whose obj is
        // not a KickOutEvent is ignored.
        val target = target.get() ?: return
        (message.obj as? KickOutEvent)?.let {
            target.onKickOut(it)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        return arrayListOf(SlyBridge.Subscription(KickOutEvent::class.java, true, false, 0))
    }
}
