/*
 * Routes Sly bus messages to BlinddateLivingFragment. messages() lists the four event types it
 * subscribes to. handlerMessage checks the runtime type of the message's object and calls the
 * fragment's matching handler.
 */
package com.dorvarex.girgir.video.living

import android.os.Message
import com.dorvarex.girgir.blinddate.FirstFrameRenderEvent
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.framework.messages.NetworkConnectEvent
import com.dorvarex.girgir.revenue.api.gift.ComboVisibleEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [BlinddateLivingFragment] binds to it, on the main thread. */
class `BlinddateLivingFragment$$SlyBinder`(
    fragment: BlinddateLivingFragment,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Held weakly so the subscription does not keep a closed fragment alive; once the fragment is
     * collected, messages are dropped.
     */
    private val target = WeakReference(fragment)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        // Objects of any other type are ignored.
        when (val m = message.obj) {
            is AppBackgroundForegroundEvent -> t.onAppBackgroundForegroundEvent(m)
            is ComboVisibleEvent -> t.onComboVisibleChange(m)
            is FirstFrameRenderEvent -> t.onFirstFrameRender(m)
            is NetworkConnectEvent -> t.onNetworkConnectEvent(m)
        }
    }

    /**
     * Each entry pairs an event class with the same flags, so a new event type needs an entry here
     * and a branch above.
     */
    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(AppBackgroundForegroundEvent::class.java, true, false, 0),
        SlyBridge.Subscription(ComboVisibleEvent::class.java, true, false, 0),
        SlyBridge.Subscription(FirstFrameRenderEvent::class.java, true, false, 0),
        SlyBridge.Subscription(NetworkConnectEvent::class.java, true, false, 0)
    )
}
