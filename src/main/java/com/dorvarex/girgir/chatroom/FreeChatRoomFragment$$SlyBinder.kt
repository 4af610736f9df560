/*
 * Delivers the AppBackgroundForegroundEvent messages it subscribes to into
 * FreeChatRoomFragment.onAppBackgroundForegroundEvent, holding the fragment only weakly.
 */
package com.dorvarex.girgir.chatroom

import android.os.Message
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [FreeChatRoomFragment] binds to it, on the main thread. */
class `FreeChatRoomFragment$$SlyBinder`(
    fragment: FreeChatRoomFragment,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Weak, so the binder does not keep a closed fragment alive; once the fragment is collected,
     * messages are dropped.
     */
    private val target = WeakReference(fragment)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        when (val m = message.obj) {
            is AppBackgroundForegroundEvent -> t.onAppBackgroundForegroundEvent(m)
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(AppBackgroundForegroundEvent::class.java, true, false, 0)
    )
}
