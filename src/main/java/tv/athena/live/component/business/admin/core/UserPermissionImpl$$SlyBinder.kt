/*
 * Relays messages from a SlyBridge to a UserPermissionImpl that it holds only through a
 * WeakReference, so the binder does not keep that instance alive. messages declares interest in
 * ServiceEvent only, and handlerMessage passes each ServiceEvent payload on to
 * onReceiveMangerUpdateEvent.
 */
package tv.athena.live.component.business.admin.core

import android.os.Message

import java.lang.ref.WeakReference

import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ServiceEvent

class `UserPermissionImpl$$SlyBinder`(ins: UserPermissionImpl, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private var target = WeakReference(ins)

    private var messageDispatcher: SlyBridge = messageDispatcher

    override fun messages(): ArrayList<SlyBridge.MessageOption> {
        return ArrayList<SlyBridge.MessageOption>().apply {
            this.add(SlyBridge.MessageOption(ServiceEvent::class.java, true, false, 0))
        }
    }

    override fun handlerMessage(message: Message) {
        // Once the target has been garbage-collected, incoming messages are dropped without any
        // effect.
        val impl = target.get() ?: return
        if (message.obj is ServiceEvent) {
            impl.onReceiveMangerUpdateEvent((message.obj as ServiceEvent))
        }
    }

}
