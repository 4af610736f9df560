/*
 * messages() subscribes to two event types. handlerMessage passes each arriving payload, by its
 * type, to the matching LoginActivity method.
 */
package com.dorvarex.girgir.login.activity

import android.os.Message
import com.dorvarex.girgir.login.been.PreLoginSucEvent
import privacy.PrivacyHdidChangeEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [LoginActivity] binds to it, on the main thread. */
class `LoginActivity$$SlyBinder`(
    activity: LoginActivity,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Held weakly, so the binder does not keep the activity alive. Messages that arrive after the
     * activity is collected are dropped.
     */
    private val target = WeakReference(activity)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        // A payload of any other type is ignored.
        when (val m = message.obj) {
            is PreLoginSucEvent -> t.preLoginSucEvent(m)
            is PrivacyHdidChangeEvent -> t.onPrivacyConfirmAndHdidChangeEvent(m)
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(PreLoginSucEvent::class.java, true, false, 0),
        SlyBridge.Subscription(PrivacyHdidChangeEvent::class.java, true, false, 0)
    )
}
