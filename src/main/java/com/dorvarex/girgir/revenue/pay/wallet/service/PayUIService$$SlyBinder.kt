/*
 * Receives the Sly messages it subscribes to and calls the matching handler on a PayUIService. The
 * service is held through a WeakReference, so this binder does not keep it alive, and once the
 * service is collected, messages are dropped.
 */
package com.dorvarex.girgir.revenue.pay.wallet.service

import android.os.Message
import com.dorvarex.girgir.framework.messages.ActivityEvent
import loginevent.KickOutEvent
import loginevent.LogoutEvent
import tv.athena.core.sly.SlyBridge
import unicast.ServiceUnicastEvent
import java.lang.ref.WeakReference

/** Hands the Sly messages that [PayUIService] binds to it, on the main thread. */
class `PayUIService$$SlyBinder`(
    service: PayUIService,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target = WeakReference(service)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        // Dispatch is on the payload's type, and payloads of any other type are ignored.
        when (val m = message.obj) {
            is ActivityEvent -> t.onActivityResume(m)
            is KickOutEvent -> t.onKickOutEvent(m)
            is LogoutEvent -> t.onLogoutEvent(m)
            is ServiceUnicastEvent -> {
                // A ServiceUnicastEvent is given to both handlers, the first-charge award one
                // first.
                t.onFirstChargeAwardUnicast(m)
                t.onPayConsumeConfirmEvent(m)
            }
        }
    }

    /**
     * Holds one subscription per payload type handled above, so a new case there needs a
     * subscription here too.
     */
    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(ActivityEvent::class.java, true, false, 0),
        SlyBridge.Subscription(KickOutEvent::class.java, true, false, 0),
        SlyBridge.Subscription(LogoutEvent::class.java, true, false, 0),
        SlyBridge.Subscription(ServiceUnicastEvent::class.java, true, false, 0)
    )
}
