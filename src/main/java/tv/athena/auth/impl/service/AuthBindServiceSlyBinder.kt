/*
 * Adapts AuthBindService to SlyBridge. It declares ConnectStatusEvent as its only message and
 * hands each matching payload to serviceStateChange.
 */
package tv.athena.auth.impl.service

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ConnectStatusEvent

/** Forwards connect status messages to AuthBindService while it is still reachable. */
class `AuthBindService$$SlyBinder` internal constructor(service: AuthBindService, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * Held weakly so this handler does not keep the service alive. Once the service is collected,
     * messages are dropped.
     */
    private val target: WeakReference<AuthBindService> = WeakReference(service)

    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        return arrayListOf<SlyBridge.MessageInfo>().also {
            it.add(SlyBridge.MessageInfo(ConnectStatusEvent::class.java, true, false, 0L))
        }
    }

    override fun handlerMessage(message: Message) {
        val service = target.get() ?: return

        val event = message.obj
        // Payloads of any other type are ignored.
        if (event is ConnectStatusEvent) {
            service.serviceStateChange(event)
        }
    }
}
