/*
 * Connects SlyBridge to LinkMicServiceImpl: messages() declares a single spec for UnicastEvent,
 * and handlerMessage hands a matching msg.obj to registerUnicast.
 */
package tv.athena.live.component.business.link_mic

import android.os.Message
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.UnicastEvent
import java.lang.ref.WeakReference

/**
 *  Sly Binder
 */
class `LinkMicServiceImpl$$SlyBinder` internal constructor(
    impl: LinkMicServiceImpl,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    /**
     * Held weakly, so the binder does not keep the service alive; once the service is collected,
     * handlerMessage returns without doing anything.
     */
    private val target = WeakReference(impl)

    override fun messages(): ArrayList<SlyBridge.MessageSpec> {
        return arrayListOf(
            SlyBridge.MessageSpec(
                UnicastEvent::class.java,
                true,
                false,
                0L
            )
        )
    }

    override fun handlerMessage(msg: Message) {
        val impl = target.get() ?: return
        // Objects of any other type are ignored.
        when (msg.obj) {
            is UnicastEvent -> {
                impl.registerUnicast(msg.obj as UnicastEvent)
            }

        }
    }
}
