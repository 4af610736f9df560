/*
 * Forwards SlyBridge messages whose body is a VCCancelInviteEvent to MinimizeDataSource.cancel.
 */
package com.duowan.voice.videochat.minimize

import android.os.Message
import com.duowan.voice.videochat.event.VCCancelInviteEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `MinimizeDataSource$$SlyBinder`(source: MinimizeDataSource, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * Held weakly, so the binder does not keep the data source alive.
     */
    private val target = WeakReference(source)

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list = ArrayList<SlyBridge.Subscription>()
        list.add(SlyBridge.Subscription(VCCancelInviteEvent::class.java, true, false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        // Once the data source has been collected, messages are dropped.
        val source = target.get() ?: return
        // Bodies of any other type are ignored.
        when (val body = message.obj) {
            is VCCancelInviteEvent -> {
                source.cancel(body)
            }
        }
    }
}
