/*
 * Routes bus messages to OldFriendDialogQueue. It declares subscriptions for kick-out, logout and
 * push events, then dispatches each incoming message body by its runtime type.
 */
package com.dorvarex.girgir.home.oldfriend

import account.KickOutEvent
import account.LogoutEvent
import android.os.Message
import java.lang.ref.WeakReference
import push.PushMessage
import tv.athena.core.sly.SlyBridge

class `OldFriendDialogQueue$$SlyBinder`(
        target: OldFriendDialogQueue,
        private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    /**
     * The target is held weakly. Once it has been collected, handlerMessage returns without
     * dispatching.
     */
    private val target = WeakReference<OldFriendDialogQueue>(target)

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val s = ArrayList<SlyBridge.Subscription>()
        s.add(SlyBridge.Subscription(KickOutEvent::class.java, true, false,0L))
        s.add(SlyBridge.Subscription(LogoutEvent::class.java, true, false,0L))
        s.add(SlyBridge.Subscription(PushMessage::class.java, true, false,0L))
        return s
    }

    /**
     * The three type checks are independent. Every PushMessage is forwarded, and
     * onOldFriendLoginUniCast does its own type and subType filtering.
     */
    override fun handlerMessage(message: Message) {
        val tar = target.get() ?: return
        val body = message.obj
        if (body is KickOutEvent) tar.onKickOut(body)
        if (body is LogoutEvent) tar.onLogout(body)
        if (body is PushMessage) tar.onOldFriendLoginUniCast(body)
    }

}
