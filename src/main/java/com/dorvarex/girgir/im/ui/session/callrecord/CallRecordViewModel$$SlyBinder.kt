/*
 * Routes Sly bus messages to a CallRecordViewModel. messages() subscribes to login-success and 1v1
 * call-end events, and handlerMessage() casts each payload and calls the matching view model
 * method. The view model is held only weakly, so messages that arrive after it has been collected
 * are dropped.
 */
package com.dorvarex.girgir.im.ui.session.callrecord

import android.os.Message
import com.duowan.voice.videochat.api.VoiceVideoChatEndEvent
import login.LoginSuccessEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `CallRecordViewModel$$SlyBinder`(model: CallRecordViewModel, bridge: SlyBridge) : SlyBridge.IMessageHandler {
    private var messageDispatcher: SlyBridge? = bridge
    private var target: WeakReference<CallRecordViewModel> = WeakReference<CallRecordViewModel>(model)

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list = arrayListOf<SlyBridge.Subscription>()
        list.add(SlyBridge.Subscription(LoginSuccessEvent::class.java, true, false, 0))
        list.add(SlyBridge.Subscription(VoiceVideoChatEndEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(message: Message) {
        val obj = target.get()
        if (obj != null) {
            // The two type checks are independent, and a payload of any other type is ignored.
            if (message.obj is LoginSuccessEvent) {
                obj.onLoginEvent(message.obj as LoginSuccessEvent)
            }
            if (message.obj is VoiceVideoChatEndEvent) {
                obj.on1v1ChatEndEvent(message.obj as VoiceVideoChatEndEvent)
            }
        }
    }
}
