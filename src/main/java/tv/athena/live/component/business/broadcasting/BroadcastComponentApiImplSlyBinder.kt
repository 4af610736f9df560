/*
 * Connects SlyBridge message delivery to BroadcastComponentApiImpl: messages() declares a single
 * interest in ServiceBroadcastEvent, and handlerMessage passes each such message to
 * onLivePublishQualityResult. The target is held weakly, so once it is collected messages are
 * dropped.
 */
package tv.athena.live.component.business.broadcasting

import android.os.Message

import java.lang.ref.WeakReference

import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ServiceBroadcastEvent

internal class `BroadcastComponentApiImpl$$SlyBinder`(
    impl: BroadcastComponentApiImpl,
    messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    private var target: WeakReference<BroadcastComponentApiImpl> = WeakReference(impl)
    private var messageDispatcher: SlyBridge = messageDispatcher

    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        val messages = ArrayList<SlyBridge.MessageInfo>()
        return messages.apply {
            add(SlyBridge.MessageInfo(ServiceBroadcastEvent::class.java, true, false, 0))
        }
    }

    override fun handlerMessage(message: Message) {
        val impl = target.get() ?: return
        // Messages carrying any other object type are ignored.
        if (message.obj is ServiceBroadcastEvent) {
            impl.onLivePublishQualityResult(message.obj as ServiceBroadcastEvent)
        }
    }

}
