/*
 * Connects UserRepository to SlyBridge messages. messages() lists the event classes to subscribe
 * to, and handlerMessage() forwards each received message object to the matching repository
 * handler. The repository is held only weakly, so once it has been collected incoming messages are
 * dropped.
 */
package com.dorvarex.girgir.repository

import android.os.Message

import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.LoginBindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.UnBindThirdPartSuccessEvent

import java.lang.ref.WeakReference

import tv.athena.core.sly.SlyBridge

import login.LoginSuccessEvent

import push.PushMessage

class `UserRepository$$SlyBinder`(repository: UserRepository, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    private val target = WeakReference(repository)

    override fun handlerMessage(message: Message) {
        target.get()?.let { repository ->

            val msgObj = message.obj
            // Each type is tested with its own if rather than else-if, so an object of several of
            // these types would reach every matching handler.
            if (msgObj is PushMessage) {
                repository.onUpdateUserInfoEvent(msgObj)
            }

            if (msgObj is LoginBindPhoneSuccessEvent) {
                repository.onLoginBindPhoneSuccessEvent(msgObj)
            }

            if (msgObj is UnBindThirdPartSuccessEvent) {
                repository.onUnBindThirdPartSuccessEvent(msgObj)
            }
            if (msgObj is LoginSuccessEvent) {
                repository.onLoginSuccessEvent(msgObj)
            }

            if (msgObj is BindPhoneSuccessEvent) {
                repository.onBindPhoneSuccessEvent(msgObj)
            }
        }
    }

    /**
     * Five subscriptions are built, one per event class handled in handlerMessage, so adding a
     * handler there also needs an entry here.
     */
    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val list = arrayListOf<SlyBridge.Subscription>()
        // PushMessage differs from the other four subscriptions in its second argument, false
        // instead of true; all five pass false and 0 for the last two.
        list.add(SlyBridge.Subscription(PushMessage::class.java, false, false, 0))
        list.add(SlyBridge.Subscription(LoginBindPhoneSuccessEvent::class.java, true, false, 0))
        list.add(SlyBridge.Subscription(UnBindThirdPartSuccessEvent::class.java, true, false, 0))
        list.add(SlyBridge.Subscription(LoginSuccessEvent::class.java, true, false, 0))
        list.add(SlyBridge.Subscription(BindPhoneSuccessEvent::class.java, true, false, 0))
        return list
    }
}
