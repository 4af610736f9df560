/*
 * Passes the two phone-binding events to a prepare fragment that is held only weakly, so the
 * binder does not keep the fragment alive. messages() declares the event types it subscribes to,
 * and handlerMessage dispatches each message by the class of its payload.
 */
package com.dorvarex.girgir.video.preview

import android.os.Message
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

/** Hands the phone-bind results to the prepare page (its @MessageBinding methods) while it lives. */
class `BlinddatePrepareFragment$$SlyBinder` internal constructor(fragment: BlinddatePrepareFragment, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference(fragment)

    override fun messages(): ArrayList<SlyBridge.MessageInfo> = arrayListOf(
        SlyBridge.MessageInfo(OneKeyBindEvent::class.java, true, false, 0L),
        SlyBridge.MessageInfo(BindPhoneSuccessEvent::class.java, true, false, 0L)
    )

    override fun handlerMessage(msg: Message) {
        // Once the fragment has been collected, messages are dropped.
        val instance = target.get() ?: return
        // Any other payload type is ignored.
        when (val event = msg.obj) {
            is OneKeyBindEvent -> instance.onOneKeyBindEvent(event)
            is BindPhoneSuccessEvent -> instance.onBindPhoneSuccessEvent(event)
        }
    }
}
