/*
 * Connects SlyBus delivery to TopicFragment. messages() declares a single subscription, for
 * TopicRefreshEvent, and handlerMessage passes matching payloads to onTopicRefreshEvent.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.os.Message
import com.dorvarex.girgir.im.event.TopicRefreshEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

class `TopicFragment$$SlyBinder` internal constructor(holder: TopicFragment, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * The fragment is held weakly so the binder does not keep it alive.
     */
    private val target: WeakReference<TopicFragment> = WeakReference<TopicFragment>(holder)

    override fun messages(): ArrayList<SlyBridge.MessageSubscription> {
        val list = ArrayList<SlyBridge.MessageSubscription>()
list.add(SlyBridge.MessageSubscription(TopicRefreshEvent::class.java, true, false, 0L))

        return list
    }

    override fun handlerMessage(message: Message) {
         // A collected fragment makes the message drop silently.
         val holder : TopicFragment = target.get() ?: return
        // Payloads of any other type are ignored.
        when (val value = message.obj) {
            is TopicRefreshEvent -> holder.onTopicRefreshEvent(value)
        }
    }
}
