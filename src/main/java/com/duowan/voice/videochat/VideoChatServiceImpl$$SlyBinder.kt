/*
 * Routes SlyBridge messages to a VideoChatServiceImpl. messages() subscribes to PushMessage and
 * VCInviteDialogEvent, and handlerMessage passes each message object to onUnicast or
 * onInviteAnswered according to its type.
 */
package com.duowan.voice.videochat

import android.os.Message
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import push.PushMessage
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

public class `VideoChatServiceImpl$$SlyBinder`(targetInstance: VideoChatServiceImpl, private val messageDispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {
    /**
     * A weak reference, so the binder does not keep the service alive; once the service is
     * collected, messages are dropped.
     */
    private val target: WeakReference<VideoChatServiceImpl> = WeakReference<VideoChatServiceImpl>(targetInstance)

    override fun handlerMessage(message: Message) {
        val dispatchRef = target.get() ?: return
        val msgObj = message.obj
        if (msgObj is PushMessage) {
            dispatchRef.onUnicast(msgObj)
        }
        if (msgObj is VCInviteDialogEvent) {
            dispatchRef.onInviteAnswered(msgObj)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list = ArrayList<SlyBridge.Subscription>()
        list.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0))
        list.add(SlyBridge.Subscription(VCInviteDialogEvent::class.java, true, false, 0))
        return list
    }
}
