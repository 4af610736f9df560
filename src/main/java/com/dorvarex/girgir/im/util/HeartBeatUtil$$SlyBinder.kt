/*
 * Routes bus messages for logout and kick-out to the matching handlers on HeartBeatUtil:
 * messages() declares the two event types to receive, and handlerMessage checks the payload type
 * and calls the handler.
 */
package com.dorvarex.girgir.im.util

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.auth.api.KickOutEvent
import tv.athena.auth.api.LogoutEvent
import tv.athena.core.sly.SlyBridge

/**
 * 将 Sly 消息分发到 HeartBeatUtil 的 @MessageBinding 方法
 */
class `HeartBeatUtil$$SlyBinder` internal constructor(target: HeartBeatUtil, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Held weakly so this binder does not keep the target alive; once the target is collected,
     * handlerMessage drops every message.
     */
    private val targetRef = WeakReference(target)
    override fun messages(): ArrayList<SlyBridge.MessageEntry> = ArrayList<SlyBridge.MessageEntry>().apply {
        add(SlyBridge.MessageEntry(LogoutEvent::class.java, true, false, 0))
        add(SlyBridge.MessageEntry(KickOutEvent::class.java, true, false, 0))
    }

    override fun handlerMessage(message: Message) {
        val target: HeartBeatUtil? = targetRef.get()
        if (target == null) {
            return
        }
        if (message.obj is LogoutEvent) {
            target.onLogoutEvent(message.obj as LogoutEvent)
        }
        if (message.obj is KickOutEvent) {
            target.onKickOutEvent(message.obj as KickOutEvent)
        }
    }

}
