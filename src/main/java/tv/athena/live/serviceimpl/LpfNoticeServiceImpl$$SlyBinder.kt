/*
 * Routes bus messages to LpfNoticeServiceImpl while holding it only through a weak reference, so
 * the binder does not keep the service alive. messages() declares ServiceUnicastEvent as the one
 * handled type, and handlerMessage casts matching objects and calls registerUnicast.
 */
package tv.athena.live.serviceimpl

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ServiceUnicastEvent

/**
 * Forwards ServiceUnicastEvent messages to LpfNoticeServiceImpl.registerUnicast.
 */
open class `LpfNoticeServiceImpl$$SlyBinder` internal constructor(presenter: LpfNoticeServiceImpl, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {


    private val target: WeakReference<LpfNoticeServiceImpl> = WeakReference(presenter)
    private val messageDispatcher: SlyBridge

    override fun handlerMessage(message: Message) {
        // Once the service has been garbage collected, incoming messages are dropped silently.
        val binder = target.get() ?: return
        if (message.obj is ServiceUnicastEvent) {
            binder.registerUnicast(message.obj as ServiceUnicastEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val args = ArrayList<SlyBridge.MessageDef>()
        args.add(SlyBridge.MessageDef(ServiceUnicastEvent::class.java, true, false, 0L))
        return args
    }

    init {
        this.messageDispatcher = messageDispatcher
    }
}
