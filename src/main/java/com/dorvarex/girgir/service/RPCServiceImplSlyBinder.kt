/*
 * Routes Sly messages to RPCServiceImpl: it declares a single ServiceStatusEvent subscription and
 * hands matching message objects to onServiceStatus.
 */
package com.dorvarex.girgir.service

import android.os.Message
import com.dorvarex.girgir.service.event.ServiceStatusEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `RPCServiceImpl$$SlyBinder`(
    impl: RPCServiceImpl,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Held weakly so the binder does not keep the service alive; once it is collected, incoming
     * messages are dropped.
     */
    private val target: WeakReference<RPCServiceImpl> = WeakReference(impl)

    override fun handlerMessage(message: Message) {
        val trClazz = target.get() ?: return
        // Objects of any other type are ignored.
        when (val obj = message.obj) {
            is ServiceStatusEvent -> trClazz.onServiceStatus(obj)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        return arrayListOf(
            SlyBridge.Subscription(
                ServiceStatusEvent::class.java,
                true,
                false,
                0L
            )
        )
    }
}
