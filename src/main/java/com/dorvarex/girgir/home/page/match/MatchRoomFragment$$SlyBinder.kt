/*
 * Routes bus messages to a MatchRoomFragment. messages() declares subscriptions for
 * BindMobileEventSuc and LoginSuccessEvent, and handlerMessage checks the payload type of each
 * incoming message and calls the matching fragment method.
 */
package com.dorvarex.girgir.home.page.match

import android.os.Message

import com.dorvarex.girgir.home.page.match.bean.BindMobileEventSuc

import java.lang.ref.WeakReference

import login.LoginSuccessEvent

import tv.athena.core.sly.SlyBridge

class `MatchRoomFragment$$SlyBinder`(fragment: MatchRoomFragment, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * The fragment is held weakly so the binder does not keep it alive; once it has been
     * collected, handlerMessage drops every message without doing anything.
     */
    private val target = WeakReference(fragment)

    override fun handlerMessage(message: Message) {
        val host = target.get() ?: return
        if (message.obj is BindMobileEventSuc) {
            host::requestLivePermission.invoke((message.obj as BindMobileEventSuc))
        }
        if (message.obj is LoginSuccessEvent) {
            host::onLoginSuccess.invoke((message.obj as LoginSuccessEvent))
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list: ArrayList<SlyBridge.Subscription> = arrayListOf()
        list.add(SlyBridge.Subscription(BindMobileEventSuc::class.java, true, false, 0L))
        list.add(SlyBridge.Subscription(LoginSuccessEvent::class.java, true, false, 0L))
        return list
    }
}
