/*
 * Delivers SlyBridge push messages to a RevenueSource: messages() subscribes to PushMessage, and
 * handlerMessage passes each PushMessage object to the source's onUnicast.
 */
package com.duowan.voice.videochat.revenue

import android.os.Message
import push.PushMessage
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

public class `RevenueSource$$SlyBinder`(targetInstance: RevenueSource, private val messageDispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {
    /**
     * Held weakly so the binder does not keep the source alive.
     */
    private val target: WeakReference<RevenueSource> = WeakReference<RevenueSource>(targetInstance)

    override fun handlerMessage(message: Message) {
        // Once the source has been collected, incoming messages are dropped.
        val dispatchRef = target.get() ?: return
        val msgObj = message.obj
        if (msgObj is PushMessage) {
            dispatchRef.onUnicast(msgObj)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list = ArrayList<SlyBridge.Subscription>()
        list.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0))
        return list
    }
}
