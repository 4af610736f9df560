package com.dorvarex.girgir.orderreview

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

/** Delivers the punish notices to OrderPunishImpl on the main thread; holds it weakly. */
class `OrderPunishImpl$$SlyBinder`(impl: OrderPunishImpl, private val bridge: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference(impl)

    override fun handlerMessage(message: Message) {
        (message.obj as? PunishNoticeEvent)?.let { target.get()?.onPunishNotice(it) }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> =
        arrayListOf(SlyBridge.Subscription(PunishNoticeEvent::class.java, true, false, 0L))
}
