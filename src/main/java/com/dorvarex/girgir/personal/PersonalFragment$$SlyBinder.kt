/*
 * Routes Sly messages to a PersonalFragment. messages() subscribes to ConfirmState and
 * CaldeTorStatusChangedEvent. handlerMessage checks the type of the message object and calls the
 * matching fragment method. The fragment is held through a WeakReference, so the bridge doesn't
 * keep it alive.
 */
package com.dorvarex.girgir.personal

import android.os.Message

import com.dorvarex.girgir.caldetor.api.CaldeTorStatusChangedEvent

import model.ConfirmState

import java.lang.ref.WeakReference

import tv.athena.core.sly.SlyBridge

open class `PersonalFragment$$SlyBinder`(fragment: PersonalFragment, private val messageDispatcher: SlyBridge):SlyBridge.IMessageHandler {

    private val target:WeakReference<PersonalFragment> = WeakReference(fragment)

    override fun handlerMessage(message: Message) {
        // Once the fragment has been collected, incoming messages are dropped without handling.
        val instance = target.get() ?: return

        // The two type checks are independent; an object that matches neither is ignored.
        message.obj?.let {
            if (it is ConfirmState) {
                instance.onShowIndexTipsClickCallback(it)
            }
        }

        message.obj?.let {
            if (it is CaldeTorStatusChangedEvent){
                instance.onCaldeTorStatusChange(it)
            }
        }
    }

    /**
     * Each type listed here pairs with an is-check in handlerMessage, so adding a message type
     * means changing both places.
     */
    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val subscriptions: ArrayList<SlyBridge.Subscription> = arrayListOf()
        subscriptions.add(
                SlyBridge.Subscription(ConfirmState::class.java, true, false, 0L)
        )

        subscriptions.add(
                SlyBridge.Subscription(CaldeTorStatusChangedEvent::class.java, true, false, 0L)
        )

        return subscriptions

    }


}
