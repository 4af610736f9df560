/*
 * Delivers RemoveSongEvent messages from the SlyBridge to a HotSongsFragment that is held only
 * through a weak reference, so the binder does not keep the fragment alive. messages() declares
 * the single event type it accepts, and handlerMessage drops a message once the fragment has been
 * collected or when the payload is of another type.
 */
package com.dorvarex.girgir.music.component

import android.os.Message
import com.dorvarex.girgir.music.event.song.RemoveSongEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

class `HotSongsFragment$$SlyBinder` internal constructor(fragment: HotSongsFragment, private var messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private var target: WeakReference<HotSongsFragment> = WeakReference(fragment)

    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        var arrayList = ArrayList<SlyBridge.MessageInfo>()
        arrayList.add(SlyBridge.MessageInfo(RemoveSongEvent::class.java, true, false, 0L))
        return arrayList
    }

    override fun handlerMessage(message: Message) {
        val instance = target.get()
        if (instance == null) {
            return
        }
        if (message.obj is RemoveSongEvent) {
            instance.onRemoveSong(message.obj as RemoveSongEvent)
        }
    }
}
