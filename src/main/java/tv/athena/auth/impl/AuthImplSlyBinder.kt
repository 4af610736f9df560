/*
 * Routes SlyBridge messages to AuthImpl: messages() subscribes to ServiceStateEvent only, and
 * handlerMessage passes each such event to serviceStateChange. AuthImpl is held through a weak
 * reference.
 */
package tv.athena.auth.impl

import android.os.Message
import tv.athena.auth.impl.service.ServiceStateEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

internal open class `AuthImpl$$SlyBinder`(impl: AuthImpl, messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {
    private val messageDispatcher: SlyBridge
    private val target: WeakReference<AuthImpl> = WeakReference(impl)
    override fun messages(): ArrayList<SlyBridge.MessageOption> {
        val temp = ArrayList<SlyBridge.MessageOption>()
        temp.add(SlyBridge.MessageOption(ServiceStateEvent::class.java, true, false, 0L))
        return temp
    }

    override fun handlerMessage(message: Message) {
        // Once the weak reference is cleared, messages are dropped without any call.
        val impl: AuthImpl = target.get() ?: return
        if (message.obj is ServiceStateEvent) {
            impl.serviceStateChange(message.obj as ServiceStateEvent)
        }
    }

    init {
        this.messageDispatcher = messageDispatcher
    }
}
