/*
 * Routes Sly messages to a RoomActivityComponent. messages() declares the two event types this
 * binder subscribes to. handlerMessage checks each message's obj against those types and calls the
 * matching handler on the component. The component is held through a weak reference, so any
 * message that arrives after it has been collected is dropped.
 */
package com.dorvarex.girgir.components.roomactivitycomponent

import android.os.Message
import com.dorvarex.girgir.video.events.JoinRoomEvent
import com.dorvarex.girgir.video.events.StartLiveEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [RoomActivityComponent] binds to it, on the main thread. */
class `RoomActivityComponent$$SlyBinder`(
    component: RoomActivityComponent,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target = WeakReference(component)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        // An obj of any other type falls through and is ignored.
        when (val m = message.obj) {
            is JoinRoomEvent -> t.onJoinRoomEvent(m)
            is StartLiveEvent -> t.onStartLiveEvent(m)
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(JoinRoomEvent::class.java, true, false, 0),
        SlyBridge.Subscription(StartLiveEvent::class.java, true, false, 0)
    )
}
