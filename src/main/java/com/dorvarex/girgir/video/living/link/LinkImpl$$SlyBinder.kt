/*
 * Connects LinkImpl to SlyBridge for four event types. messages() declares the event classes this
 * handler subscribes to. handlerMessage checks the runtime type of message.obj and calls the
 * matching LinkImpl method. LinkImpl is held only weakly, so messages that arrive after it is
 * garbage-collected are dropped.
 */
package com.dorvarex.girgir.video.living.link

import android.os.Message
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.ApplyLiveInterConnectEvent
import tv.athena.service.api.event.RoomDataChangeEvent

internal class `LinkImpl$$SlyBinder`(impl: LinkImpl, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    /**
     * A weak reference keeps this binder from holding LinkImpl in memory while the bridge still
     * holds the binder.
     */
    private val target: WeakReference<LinkImpl> = WeakReference(impl)

    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        val list = ArrayList<SlyBridge.MessageInfo>()
        list.add(SlyBridge.MessageInfo(BindPhoneSuccessEvent::class.java, true, false, 0))
        list.add(SlyBridge.MessageInfo(ApplyLiveInterConnectEvent::class.java, true, false, 0))
        list.add(SlyBridge.MessageInfo(RoomDataChangeEvent::class.java, true, false, 0))
        list.add(SlyBridge.MessageInfo(OneKeyBindEvent::class.java, true, false, 0))
        return list;
    }

    override fun handlerMessage(message: Message) {
        // Once LinkImpl has been collected, every message is ignored.
        val target = target.get() ?: return
        val content = message.obj

        if (content is BindPhoneSuccessEvent){
            target.onBindPhoneSuccessEvent(content)
        }

        if (content is ApplyLiveInterConnectEvent) {
            target.onApplyLiveInterConnect(content)
        }

        if (content is RoomDataChangeEvent) {
            target.onRoomDataChangeEvent(content)
        }
        if (content is OneKeyBindEvent) {
            target.onOneKeyBindEvent(content)
        }
    }
}
