/*
 * Routes Sly messages to GlobalRoomManager. messages() lists the four event classes it subscribes
 * to. handlerMessage checks msg.obj against each class and calls the matching handler on the
 * manager.
 */
package com.duowan.voice.room.exitminimize

import android.os.Message
import service.PushMessage
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge
import login.KickOutEvent
import service.RevenueBroadcastEvent
import service.ServiceStrGroupEvent

class `GlobalRoomManager$$SlyBinder`(manager: GlobalRoomManager, private val messageDispatcher: SlyBridge) :
        SlyBridge.IMessageHandler {

    /**
     * Held weakly, so messages that arrive once the manager is gone are dropped at the start of
     * handlerMessage.
     */
    private val target = WeakReference<GlobalRoomManager>(manager)

    override fun handlerMessage(msg: Message) {
        val realTarget= target.get()?:return
        // Each type check is separate, and the objects that match none of them are ignored.
        msg.obj.let {
            if (it is RevenueBroadcastEvent) {
                realTarget.onBroadcastGroupEvent(it)
            }
        }
        msg.obj.let {
            if (it is KickOutEvent) {
                realTarget.onKickOut(it)
            }
        }
        msg.obj.let {
            if (it is ServiceStrGroupEvent) {
                realTarget.onServiceBroadcastStrGroupEvent(it)
            }
        }
        msg.obj.let {
            if (it is PushMessage) {
                realTarget.onServiceUnicastEvent(it)
            }
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val result = arrayListOf<SlyBridge.Subscription>()
        // All four subscriptions use the same settings and differ only in the event class.
        result.add(SlyBridge.Subscription(RevenueBroadcastEvent::class.java, true, false, 0L))
        result.add(SlyBridge.Subscription(KickOutEvent::class.java, true, false, 0L))
        result.add(SlyBridge.Subscription(ServiceStrGroupEvent::class.java, true, false, 0L))
        result.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0L))
        return result
    }
}
