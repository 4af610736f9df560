/*
 * Routes Sly messages to DynamicDetailActivity. messages() subscribes only to DynamicUpdateEvent,
 * and handlerMessage forwards each such event to updateDynamicSucEvent. The activity is held
 * through a WeakReference, so once it has been collected, incoming messages are dropped.
 */
package com.dorvarex.girgir.dynamic.detail

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import events.DynamicUpdateEvent

class `DynamicDetailActivity$$SlyBinder`(
    activity: DynamicDetailActivity,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    private val target = WeakReference<DynamicDetailActivity>(activity)

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val messages: ArrayList<SlyBridge.Subscription> = ArrayList()
        messages.add(SlyBridge.Subscription(DynamicUpdateEvent::class.java, true, false, 0L))
        return messages
    }

    override fun handlerMessage(message: Message) {
        val activity = target.get() ?: return
        when (message.obj) {
            is DynamicUpdateEvent -> activity.updateDynamicSucEvent(message.obj as DynamicUpdateEvent)
        }

    }
}
