/*
 * Routes Sly messages to a MusicComponent. messages() declares one subscription for each of the
 * two event types. handlerMessage checks the type of message.obj and calls the matching handler on
 * the component.
 */
package com.dorvarex.girgir.components.music

import android.os.Message

import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayStateEvent
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayTerminalEvent

import java.lang.ref.WeakReference
import java.util.ArrayList

import tv.athena.core.sly.SlyBridge

class `MusicComponent$$SlyBinder`(component: MusicComponent, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * A weak reference, so the binder does not keep the component alive.
     */
    private val target = WeakReference(component)

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val result = ArrayList<SlyBridge.Subscription>()
        result.add(SlyBridge.Subscription(MusicPlayStateEvent::class.java, true, false, 0L))
        result.add(SlyBridge.Subscription(MusicPlayTerminalEvent::class.java, true, false, 0L))

        return result
    }

    override fun handlerMessage(message: Message) {
        // Once the component has been collected, incoming messages are dropped silently.
        val target = target.get() ?: return
        if (message.obj is MusicPlayStateEvent) {
            target.onMusicPlayStateChange(message.obj as MusicPlayStateEvent)
        }
        if (message.obj is MusicPlayTerminalEvent) {
            target.onMusicPlayTerminalNotify(message.obj as MusicPlayTerminalEvent)
        }
    }
}
