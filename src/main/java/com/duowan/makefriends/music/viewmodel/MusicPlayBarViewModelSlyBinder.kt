/*
 * Relays bus messages to a MusicPlayBarViewModel. messages() lists the three event types to
 * subscribe to. handlerMessage passes each arriving message to the matching handler, chosen by the
 * type of its obj. The model is reachable only through a weak reference.
 */
package com.duowan.makefriends.music.viewmodel

import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.AudioFileVolumeEvent
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayStateEvent
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayTerminalEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

open class `MusicPlayBarViewModel$$SlyBinder` internal constructor(model: MusicPlayBarViewModel, private var messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private var target: WeakReference<MusicPlayBarViewModel> = WeakReference(model)

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val bindings = ArrayList<SlyBridge.Subscription>()
        bindings.add(SlyBridge.Subscription(AudioFileVolumeEvent::class.java, true, false, 0))
        bindings.add(SlyBridge.Subscription(MusicPlayTerminalEvent::class.java, true, false, 0))
        bindings.add(SlyBridge.Subscription(MusicPlayStateEvent::class.java, true, false, 0))
        return bindings
    }

    override fun handlerMessage(message: android.os.Message) {
        // Once the view model has been collected, the message is dropped, and the binder does not
        // keep the model alive.
        val model = target.get() ?: return
        // A message whose obj is none of the three event types reaches no handler and is ignored.
        if (message.obj is AudioFileVolumeEvent) {
            (model).onAudioFileVolume(message.obj as AudioFileVolumeEvent)
        }
        if (message.obj is MusicPlayTerminalEvent) {
            (model).onMusicPlayTerminalNotify(message.obj as MusicPlayTerminalEvent)
        }
        if (message.obj is MusicPlayStateEvent) {
            (model).onMusicPlayStateChange(message.obj as MusicPlayStateEvent)
        }
    }
}
