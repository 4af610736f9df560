/*
 * Bridges Sly messages to FaceMaskLiveInviteRepository by declaring a single PushMessage
 * subscription and forwarding each PushMessage it receives to onUnicastEvent.
 */
package com.dorvarex.girgir.home.dialogs

import android.os.Message
import push.PushMessage
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `FaceMaskLiveInviteRepository$$SlyBinder`(
    target: FaceMaskLiveInviteRepository,
    private var messageDispatcher: SlyBridge?
) : SlyBridge.IMessageHandler {

    /**
     * Holding the target weakly means a collected target turns handlerMessage into a no-op instead
     * of keeping it alive.
     */
    private var target: WeakReference<FaceMaskLiveInviteRepository> = WeakReference(target)

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val result = ArrayList<SlyBridge.Subscription>()
        // Only PushMessage is registered, so this is the only type handlerMessage expects.
        result.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0))
        return result
    }

    override fun handlerMessage(msg: Message) {
        val target = target.get()
        if (target == null) {
            return
        }
        val message = msg.obj
        // The type check drops any message object that is not a PushMessage.
        if (message is PushMessage) {
            target.onUnicastEvent(message)
        }
    }
}
