/*
 * Routes Sly bus messages to a MySongsViewModel. messages() names the three event classes the
 * bridge should deliver, and handlerMessage passes each delivered event to the model method for
 * its type. Messages of any other type are ignored.
 */
package com.duowan.makefriends.music.viewmodel

import android.os.Message
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayStateEvent
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayTerminalEvent
import com.dorvarex.girgir.music.event.song.RemoveSongEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `MySongsViewModel$$SlyBinder` internal constructor(model: MySongsViewModel, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    /**
     * Held weakly so the binder does not keep the view model alive; once the model is collected,
     * handlerMessage returns without doing anything.
     */
    private val target = WeakReference(model)

    override fun handlerMessage(msg: Message) {
        val model = target.get() ?: return
        when (val obj = msg.obj) {
            is MusicPlayStateEvent -> model.onMusicPlayStateChange(obj)
            is MusicPlayTerminalEvent -> model.onMusicPlayTerminal(obj)
            is RemoveSongEvent -> model.onRemoveSong(obj)
        }
    }

    /**
     * Each entry matches one branch of handlerMessage, so a new event needs both an entry here and
     * a branch there.
     */
    override fun messages(): ArrayList<SlyBridge.MessageEntry> = arrayListOf(
        SlyBridge.MessageEntry(MusicPlayStateEvent::class.java, true, false, 0L),
        SlyBridge.MessageEntry(MusicPlayTerminalEvent::class.java, true, false, 0L),
        SlyBridge.MessageEntry(RemoveSongEvent::class.java, true, false, 0L)
    )
}
