/*
 * Connects the watch view model to the message bus. It declares server broadcasts as the one event
 * type it wants and passes each one to the view model. The view model is held weakly, so this
 * binder does not keep it alive.
 */
package tv.athena.live.component.business.wath

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ServiceBroadcastEvent

/** Hands the bus's server broadcasts to [WatchViewModel.onRoomBroadcast]. */
class `WatchViewModel$$SlyBinder` internal constructor(viewModel: WatchViewModel, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference<WatchViewModel>(viewModel)

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        return ArrayList<SlyBridge.MessageEntry>().apply {
            add(SlyBridge.MessageEntry(ServiceBroadcastEvent::class.java, true, false, 0L))
        }
    }

    /**
     * Messages of any other type are ignored, as are messages that arrive after the view model has
     * been collected.
     */
    override fun handlerMessage(message: Message) {
        (message.obj as? ServiceBroadcastEvent)?.let { target.get()?.onRoomBroadcast(it) }
    }
}
