/*
 * Bridges Sly messages to RevenueConfigServiceImpl. It subscribes to PushMessage and forwards each
 * one to dailyConsumePopupUnicast, holding the service only weakly.
 */
package com.dorvarex.girgir.revenue.gift

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import push.PushMessage

class `RevenueConfigServiceImpl$$SlyBinder`(impl: RevenueConfigServiceImpl?, private var messageDispatcher: SlyBridge?) : SlyBridge.IMessageHandler {
    /**
     * Weak, so the binder does not keep the service alive; once it is collected, messages are
     * dropped.
     */
    private var target: WeakReference<RevenueConfigServiceImpl?>? = null

    init {
        target = WeakReference(impl)
    }

    override fun handlerMessage(message: Message) {
        val obj = target!!.get() ?: return
        val messageObj = message.obj
        if (messageObj is PushMessage) {
            obj.dailyConsumePopupUnicast(messageObj)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list: ArrayList<SlyBridge.Subscription> = ArrayList<SlyBridge.Subscription>()
        // Only PushMessage is subscribed, which is why handlerMessage checks for that single type.
        list.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0L))
        return list
    }
}
