/*
 * The binder subscribes to VCCancelInviteEvent and forwards each one to the activity's
 * cancelInviteEvent. It holds the activity weakly, so the binder does not keep a destroyed
 * activity alive and later messages are dropped.
 */
package com.duowan.voice.room

import android.os.Message
import com.duowan.voice.videochat.event.VCCancelInviteEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [LiveRoomActivity] binds to it, on the main thread. */
class `LiveRoomActivity$$SlyBinder`(activity: LiveRoomActivity, private val messageDispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {
    private val target = WeakReference(activity)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        val msgObj = message.obj
        // msgObj is a local val, so the check smart-casts it for the call; other types are
        // ignored.
        if (msgObj is VCCancelInviteEvent) {
            t.cancelInviteEvent(msgObj)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> =
        arrayListOf(SlyBridge.Subscription(VCCancelInviteEvent::class.java, true, false, 0))
}
