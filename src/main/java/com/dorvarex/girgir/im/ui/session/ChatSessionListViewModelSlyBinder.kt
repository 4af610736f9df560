/*
 * Connects SlyBridge to ChatSessionListViewModel: messages() lists the four event classes to
 * subscribe to, and handlerMessage passes each arriving message object to the view-model handler
 * for its type. The view model is held weakly, so the binder does not keep it alive, and messages
 * arriving after it is collected are dropped.
 */
package com.dorvarex.girgir.im.ui.session

import android.os.Message
import com.dorvarex.girgir.event.LocalLogoutMessage
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import login.LoginSuccessEvent
import login.LogoutEvent
import service.PushMessage

class `ChatSessionListViewModel$$SlyBinder`(model: ChatSessionListViewModel, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference<ChatSessionListViewModel>(model)

    override fun handlerMessage(msg: Message) {
        val viewModel = target.get() ?: return
        // These are separate ifs, not else branches, so an object of several subscribed types
        // would reach each matching handler.
        if (msg.obj is LoginSuccessEvent) {
            viewModel.onLoginEvent(msg.obj as LoginSuccessEvent)
        }

        if (msg.obj is LocalLogoutMessage) {
            viewModel.onLocalLogoutEvent(msg.obj as LocalLogoutMessage)
        }

        if (msg.obj is LogoutEvent) {
            viewModel.onLogoutEvent(msg.obj as LogoutEvent)
        }

        if (msg.obj is PushMessage) {
            viewModel.onServiceUnicast(msg.obj as PushMessage)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        return arrayListOf<SlyBridge.Subscription>().apply {
            add(SlyBridge.Subscription(LoginSuccessEvent::class.java, true, false, 0L))
            add(SlyBridge.Subscription(LocalLogoutMessage::class.java, true, false, 0L))
            add(SlyBridge.Subscription(LogoutEvent::class.java, true, false, 0L))
            add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0L))
        }
    }
}
