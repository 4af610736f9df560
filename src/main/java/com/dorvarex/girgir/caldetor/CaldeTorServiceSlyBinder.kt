/*
 * Connects Sly delivery to CaldeTorService. messages() declares the single PushMessage
 * subscription, and handlerMessage forwards each matching message object to onCaldeTorUnicast.
 */
package com.dorvarex.girgir.caldetor

import android.os.Message
import tv.athena.core.sly.SlyBridge
import push.PushMessage
import java.lang.ref.WeakReference

class `CaldeTorService$$SlyBinder` internal constructor(service: CaldeTorService, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * The weak reference does not keep the service alive. Once the service is collected,
     * handlerMessage returns without acting.
     */
    private val target: WeakReference<CaldeTorService> = WeakReference(service)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return

        when (message.obj) {
            is PushMessage -> t.onCaldeTorUnicast( message.obj as PushMessage)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val methods = ArrayList<SlyBridge.Subscription>()
        // Subscribes this binder to every PushMessage. Filtering by business and type happens
        // inside onCaldeTorUnicast.
        methods.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0L))
        return methods
    }
}
