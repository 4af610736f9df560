/*
 * Routes Sly messages to a CaldeTorViewModel that it holds only through a weak reference, so the
 * subscription does not keep the view model alive.
 */
package com.dorvarex.girgir.caldetor

import android.os.Message
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

// Dispatches Sly messages to CaldeTorViewModel
class `CaldeTorViewModel$$SlyBinder` (model: CaldeTorViewModel, private var messageDispatcher: SlyBridge): SlyBridge.IMessageHandler{

    private var target:WeakReference<CaldeTorViewModel>

    override fun handlerMessage(msg:Message) {
    val data = msg.obj
        // If the view model has been collected, the message is dropped; messages of types other
        // than IdentifyResultEvent are ignored.
        target.get()?.run {
            when(data) {
            is IdentifyResultEvent ->  onIdentifyResultEvent(data)
        }
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val subscriptions = ArrayList<SlyBridge.Subscription>()
        subscriptions.add(SlyBridge.Subscription(IdentifyResultEvent::class.java,true, false,0))
        return subscriptions
    }

    init {
        target = WeakReference(model)
    }

}
