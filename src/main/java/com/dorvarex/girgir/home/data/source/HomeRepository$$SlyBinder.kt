/*
 * Routes the login, logout and kick-out Sly messages to HomeRepository's handlers by the type of
 * each message's obj. It holds the repository only weakly, so once the repository is collected,
 * messages are dropped.
 */
package com.dorvarex.girgir.home.data.source

import account.KickOutEvent
import account.LoginSuccessEvent
import account.LogoutEvent
import android.os.Message
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [HomeRepository] binds to it, on the main thread. */
class `HomeRepository$$SlyBinder`(
    repository: HomeRepository,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target = WeakReference(repository)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        // A login success goes to onLoginEvent. messages() lists the same three classes as these
        // branches, so a new event needs an entry in both.
        when (val m = message.obj) {
            is KickOutEvent -> t.onKickOutEvent(m)
            is LoginSuccessEvent -> t.onLoginEvent(m)
            is LogoutEvent -> t.onLogoutEvent(m)
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(KickOutEvent::class.java, true, false, 0),
        SlyBridge.Subscription(LoginSuccessEvent::class.java, true, false, 0),
        SlyBridge.Subscription(LogoutEvent::class.java, true, false, 0)
    )
}
