/*
 * Routes Sly messages to an IMDataRepository that is held only weakly. messages() declares the
 * three event classes this binder subscribes to, and handlerMessage checks the type of each
 * delivered payload and calls the matching repository handler.
 */
package com.dorvarex.girgir.im.data

import android.os.Message
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import login.LoginSuccessEvent
import tv.athena.core.sly.SlyBridge
import userinfo.UserInfoUpdateEvent
import java.lang.ref.WeakReference

/** Hands the Sly messages that [IMDataRepository] binds to it, on the main thread. */
class `IMDataRepository$$SlyBinder`(
    repository: IMDataRepository,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * A weak reference, so this binder does not keep the repository alive.
     */
    private val target = WeakReference(repository)

    override fun handlerMessage(message: Message) {
        // Once the repository has been collected, every message is dropped without effect.
        val t = target.get() ?: return
        // Payloads of any other type fall through and are ignored.
        when (val m = message.obj) {
            is IMOpenStatusEvent -> t.onIMOpenEvent(m)
            is LoginSuccessEvent -> t.onLoginEvent(m)
            is UserInfoUpdateEvent -> t.onUserInfoUpdateEvent(m)
        }
    }

    /**
     * Each subscription has a matching branch in handlerMessage, so adding an event needs both a
     * subscription here and a branch there.
     */
    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(IMOpenStatusEvent::class.java, true, false, 0),
        SlyBridge.Subscription(LoginSuccessEvent::class.java, true, false, 0),
        SlyBridge.Subscription(UserInfoUpdateEvent::class.java, true, false, 0)
    )
}
