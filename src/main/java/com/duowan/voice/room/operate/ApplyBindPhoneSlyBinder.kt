/*
 * Routes bus messages that carry a BindPhoneSuccessEvent to an ApplyBindPhone. The binder holds
 * that object only through a weak reference, so it does not keep it alive. messages() declares the
 * single event type the binder listens for.
 */
package com.duowan.voice.room.operate

import android.os.Message
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

/**
 * 把 BindPhoneSuccessEvent 消息分发给 ApplyBindPhone
 */
open class `ApplyBindPhone$$SlyBinder`(
    phone: ApplyBindPhone,
    private val messageDispatcher: SlyBridge
): SlyBridge.IMessageHandler {

    private val target: WeakReference<ApplyBindPhone> = WeakReference<ApplyBindPhone>(phone)

    override fun handlerMessage(msg: Message) {
        // Once the target has been garbage collected, every message is dropped silently.
        val phone = target.get() ?: return
        // Messages whose payload is any other type are ignored.
        if (msg.obj is BindPhoneSuccessEvent) {
            phone.onBindPhoneSuccessEvent(msg.obj as BindPhoneSuccessEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val subscriptions = ArrayList<SlyBridge.Subscription>()
        subscriptions.add(SlyBridge.Subscription(BindPhoneSuccessEvent::class.java, true, false, 0))
        return subscriptions
    }
}
