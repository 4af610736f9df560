/*
 * Bridges the Sly message bus to TaskCenterServer. messages() declares the four event classes to
 * subscribe to, and handlerMessage casts each incoming msg.obj against those types and forwards a
 * match to the server's handler for it.
 */
package com.dorvarex.girgir.taskcenter.impl

import account.KickOutEvent
import account.LogoutEvent
import android.os.Message
import com.dorvarex.girgir.event.LocalLogoutMessage
import java.lang.ref.WeakReference
import java.util.ArrayList
import push.PushMessage
import tv.athena.core.sly.SlyBridge

class `TaskCenterServer$$SlyBinder`(impl: TaskCenterServer, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {
    /**
     * Held weakly, so this binder does not keep the server alive; once it is collected,
     * handlerMessage drops every message.
     */
    private val target = WeakReference<TaskCenterServer>(impl)

    override fun handlerMessage(msg: Message) {
        val classTarget = target.get() ?: return
        (msg.obj as? LogoutEvent)?.let {
            classTarget.onLogoutEvent(it)
        }
        (msg.obj as? LocalLogoutMessage)?.let {
            classTarget.onLogoutEvent(it)
        }
        (msg.obj as? KickOutEvent)?.let {
            classTarget.onKickOutEvent(it)
        }
        (msg.obj as? PushMessage)?.let {
            classTarget.registerUnicast(it)
        }
    }

    /**
     * Each class listed here needs a matching cast in handlerMessage, or its messages arrive but
     * are ignored.
     */
    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val messages = ArrayList<SlyBridge.Subscription>()
        messages.add(SlyBridge.Subscription(LogoutEvent::class.java, true, false, 0L))
        messages.add(SlyBridge.Subscription(LocalLogoutMessage::class.java, true, false, 0L))
        messages.add(SlyBridge.Subscription(KickOutEvent::class.java, true, false, 0L))
        messages.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0L))
        return messages
    }
}
