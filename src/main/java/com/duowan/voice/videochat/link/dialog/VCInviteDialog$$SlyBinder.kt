/*
 * Forwards bus messages to a VCInviteDialog that it holds only through a weak reference, so the
 * binder does not keep the dialog alive. messages() subscribes to VCCancelInviteEvent alone.
 * handlerMessage passes that event to cancelInviteEvent, and drops the message once the dialog is
 * collected or when the payload has another type.
 */
package com.duowan.voice.videochat.link.dialog

import android.os.Message
import com.duowan.voice.videochat.event.VCCancelInviteEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

public class `VCInviteDialog$$SlyBinder`(targetInstance: VCInviteDialog, private val messageDispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {
    private val target: WeakReference<VCInviteDialog> = WeakReference<VCInviteDialog>(targetInstance)

    override fun handlerMessage(message: Message) {
        val dispatchRef = target.get() ?: return
        val msgObj = message.obj
        if (msgObj is VCCancelInviteEvent) {
            dispatchRef.cancelInviteEvent(msgObj)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list = ArrayList<SlyBridge.Subscription>()
        list.add(SlyBridge.Subscription(VCCancelInviteEvent::class.java, true, false, 0))
        return list
    }
}
