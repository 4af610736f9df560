/*
 * Delivers SlyBridge messages to a MusicAddLocalActivity that is held only through a weak
 * reference, so this binder does not keep the activity alive. handlerMessage forwards only
 * MusicAddListUpdateEvent payloads to onUpdateAddList, and messages() registers that one event
 * type.
 */
package com.dorvarex.girgir.music.component

import android.os.Message
import com.dorvarex.girgir.music.api.MusicAddListUpdateEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `MusicAddLocalActivity$$SlyBinder` internal constructor(
    activity: MusicAddLocalActivity,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target: WeakReference<MusicAddLocalActivity> = WeakReference<MusicAddLocalActivity>(activity)

    override fun handlerMessage(msg: Message) {
        // Once the activity has been collected, incoming messages are dropped without any effect.
        val musicAddLocalActivity: MusicAddLocalActivity = this.target.get() ?: return
        val obj: Any? = msg.obj
        if (obj is MusicAddListUpdateEvent) {
            musicAddLocalActivity.onUpdateAddList(obj)
        }
    }

    // tv.athena.core.sly.SlyBridge.IMessageHandler
    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val arrayList = ArrayList<SlyBridge.MessageEntry>()
        arrayList.add(SlyBridge.MessageEntry(MusicAddListUpdateEvent::class.java, true, false, 0L))
        return arrayList
    }
}
