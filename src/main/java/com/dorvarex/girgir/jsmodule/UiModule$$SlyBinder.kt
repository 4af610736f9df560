/*
 * Receives Sly messages for a UiModule and calls the module's handler for each subscribed type.
 * messages() names the two event classes, and handlerMessage picks the module method by the class
 * of message.obj.
 */
package com.dorvarex.girgir.jsmodule

import android.os.Message
import com.dorvarex.girgir.login.been.LoginResultEvent
import push.PushMessage
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [UiModule] binds to it, on the main thread. */
class `UiModule$$SlyBinder`(
    module: UiModule,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * The module is held weakly so the binder does not keep it alive; once it is collected,
     * messages are dropped.
     */
    private val target = WeakReference(module)

    /**
     * Objects of any other type are ignored.
     */
    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        when (val m = message.obj) {
            is LoginResultEvent -> t.onLoginFromEvent(m)
            is PushMessage -> t.onPayConsumeConfirmEvent(m)
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(LoginResultEvent::class.java, true, false, 0),
        SlyBridge.Subscription(PushMessage::class.java, true, false, 0)
    )
}
