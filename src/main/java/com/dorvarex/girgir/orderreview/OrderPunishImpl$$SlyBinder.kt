/*
 * Registers for PunishNoticeEvent only and forwards each such message to
 * OrderPunishImpl.onPunishNotice; messages of any other type are ignored.
 */
package com.dorvarex.girgir.orderreview

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

/** Hands the room's punish notices to OrderPunishImpl on the main thread. */
class `OrderPunishImpl$$SlyBinder` internal constructor(impl: OrderPunishImpl, private val messageDispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {

    /**
     * Held weakly, so the binder doesn't keep the service alive; once it is collected, notices are
     * dropped.
     */
    private val target: WeakReference<OrderPunishImpl> = WeakReference(impl)

    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        val list = ArrayList<SlyBridge.MessageInfo>()
        list.add(SlyBridge.MessageInfo(PunishNoticeEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(message: Message) {
        val obj = message.obj
        if (obj is PunishNoticeEvent) {
            target.get()?.onPunishNotice(obj)
        }
    }
}
