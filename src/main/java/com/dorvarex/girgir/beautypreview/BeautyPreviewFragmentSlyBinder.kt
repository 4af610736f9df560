/*
 * Routes SlyBus messages to a `BeautyPreviewFragment`. `messages()` declares `InviteEvent` as the
 * only message type handled, and `handlerMessage` forwards each matching message to
 * `onDismissEvent`.
 */
package com.dorvarex.girgir.beautypreview

import android.os.Message
import com.dorvarex.girgir.blinddate.InviteEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

class `BeautyPreviewFragment$$SlyBinder` internal constructor(fragment: BeautyPreviewFragment, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val messageDispatcher: SlyBridge
    /**
     * A weak reference, so the binder does not keep a destroyed fragment in memory.
     */
    private val target: WeakReference<BeautyPreviewFragment>

    init {
        target = WeakReference(fragment)
        this.messageDispatcher = messageDispatcher
    }

    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        val methods = ArrayList<SlyBridge.MessageInfo>()
        run {
            val messageInfo = SlyBridge.MessageInfo(InviteEvent::class.java, true, false, 0L)
            methods.add(messageInfo)
        }
        return methods
    }

    override fun handlerMessage(msg: Message) {
        // If the fragment has been garbage-collected, the message is dropped.
        val instance = target.get() ?: return

        when (msg.obj) {
            is InviteEvent -> instance.onDismissEvent(msg.obj as InviteEvent)
        }
    }

}
