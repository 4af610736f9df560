/*
 * Bridges Sly message dispatch to a BannerDataSource. messages() declares subscriptions for
 * RevenueBroadcastEvent and PushMessage, and handlerMessage forwards each matching message object
 * to the handler for that type. The target is held weakly, so once it is collected it no longer
 * receives messages.
 */
package com.duowan.voice.room.banner

import android.os.Message
import java.lang.ref.WeakReference
import service.PushMessage
import service.RevenueBroadcastEvent
import tv.athena.core.sly.SlyBridge

/**
 * Routes Sly messages to the bound [BannerDataSource].
 */
open class `BannerDataSource$$SlyBinder`(target: BannerDataSource?, messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {
    /**
     * Held weakly so the binder does not keep the ViewModel reachable.
     */
    private val target: WeakReference<BannerDataSource>
    private val messageDispatcher: SlyBridge
    override fun handlerMessage(message: Message) {
        // Returns without handling anything once the target has been collected.
        val target = this.target.get() ?: return
        if (message.obj is RevenueBroadcastEvent) {
            target.activityWindowListBroadcast((message.obj as RevenueBroadcastEvent))
        }
        // Checked independently of the first type test, so each matching type reaches its own
        // handler.
        if (message.obj is PushMessage) {
            target.activityWindowListUnicast((message.obj as PushMessage))
        }
    }

    /**
     * Builds a new list on every call, with one subscription per handled message type and the same
     * fixed flag arguments for both.
     */
    override fun messages(): ArrayList<SlyBridge.Subscription?> {
        val funSubscription = ArrayList<SlyBridge.Subscription?>()
        funSubscription.add(
            SlyBridge.Subscription(
                RevenueBroadcastEvent::class.java, true, false, 0L
            )
        )
        funSubscription.add(
            SlyBridge.Subscription(
                PushMessage::class.java, true, false, 0L
            )
        )
        return funSubscription
    }

    init {
        this.target = WeakReference(target)
        this.messageDispatcher = messageDispatcher
    }
}
