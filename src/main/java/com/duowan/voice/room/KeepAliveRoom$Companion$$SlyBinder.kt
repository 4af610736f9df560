/*
 * The binder subscribes to one event class in messages() and forwards each such message to the
 * KeepAliveRoom companion. The companion is held directly, not through a weak reference.
 */
package com.duowan.voice.room

import android.os.Message
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import tv.athena.core.sly.SlyBridge

/** Routes the app's background/foreground event to [KeepAliveRoom] (on the main thread). */
class `KeepAliveRoom$Companion$$SlyBinder`(private val target: KeepAliveRoom.Companion, private val bridge: SlyBridge) :
    SlyBridge.IMessageHandler {
    override fun handlerMessage(msg: Message) {
        // msg.obj is cast after the type check, and messages of any other type are ignored.
        if (msg.obj is AppBackgroundForegroundEvent) target.onAppBackgroundForegroundEvent(msg.obj as AppBackgroundForegroundEvent)
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> =
        arrayListOf(SlyBridge.Subscription(AppBackgroundForegroundEvent::class.java, true, false, 0L))
}
