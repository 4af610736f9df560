/*
 * Routes Sly bus messages to a MainViewModel. messages() declares the three event types it
 * subscribes to, and handlerMessage casts each incoming message object to the matching handler.
 */
package com.dorvarex.girgir.home

import android.os.Message
import com.dorvarex.girgir.revenue.api.pay.PayUpEvent
import tv.athena.core.sly.SlyBridge
import login.LoginSuccessEvent
import push.PushMessage
import java.lang.ref.WeakReference

public class `MainViewModel$$SlyBinder` : SlyBridge.IMessageHandler {
    /**
     * A weak reference, so this binder does not keep a cleared view model alive.
     */
    private val target: WeakReference<MainViewModel>
    private val messageDispatcher: SlyBridge

    constructor(model: MainViewModel, messageDispatcher: SlyBridge) {
        target = WeakReference<MainViewModel>(model)
        this.messageDispatcher = messageDispatcher
    }

    override fun handlerMessage(msg: Message) {
        val model = target.get()
        // Once the view model has been collected, messages are dropped silently.
        if (model == null) { return }

        // The checks are independent; a message object matching one type goes to that handler
        // only.
        if (msg.obj is LoginSuccessEvent) {
            model.onLoginSuccessEvent(msg.obj as LoginSuccessEvent)
        }

        if (msg.obj is PayUpEvent) {
            model.parsePayUpGradeEvent(msg.obj as PayUpEvent)
        }

        if (msg.obj is PushMessage) {
            model.onUserGenderChangeUnicast(msg.obj as PushMessage)
        }

    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val messages = ArrayList<SlyBridge.Subscription>()
        messages.add(SlyBridge.Subscription(LoginSuccessEvent::class.java, true, false, 0))

        messages.add(SlyBridge.Subscription(PayUpEvent::class.java, true, false, 0))

        messages.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0))

        return messages
    }
}
