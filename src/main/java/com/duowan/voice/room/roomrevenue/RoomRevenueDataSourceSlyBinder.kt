/*
 * Routes Sly messages to RoomRevenueDataSource: messages() subscribes to RevenueBroadcastEvent and
 * ComboHitEvent, and handlerMessage passes each to receivedRevennueBroadcast or giftSendSuccess by
 * type.
 */
package com.duowan.voice.room.roomrevenue

import android.os.Message
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import tv.athena.core.sly.SlyBridge
import revenuebroadcast.RevenueBroadcastEvent
import java.lang.ref.WeakReference
import java.util.ArrayList

class `RoomRevenueDataSource$$SlyBinder`(
    roomRevenueDataSource: RoomRevenueDataSource, private val messageDispatcher: SlyBridge
): SlyBridge.IMessageHandler {

    /**
     * A weak reference, so the binder does not keep a cleared view model alive.
     */
    private var target: WeakReference<RoomRevenueDataSource> = WeakReference(roomRevenueDataSource)

    override fun handlerMessage(message: Message) {

        // Messages that arrive after the target has been collected are dropped.
        val ins = target.get() ?: return

        if (message.obj is RevenueBroadcastEvent ) {
            ins.receivedRevennueBroadcast(message.obj as RevenueBroadcastEvent)
        }

        if (message.obj is ComboHitEvent) {
            ins.giftSendSuccess(message.obj as ComboHitEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val subList: ArrayList<SlyBridge.Subscription> = ArrayList()
        subList.add(SlyBridge.Subscription(RevenueBroadcastEvent::class.java, true,false,0L))
        subList.add(SlyBridge.Subscription(ComboHitEvent::class.java, true,false,0L))
        return subList
    }
}
