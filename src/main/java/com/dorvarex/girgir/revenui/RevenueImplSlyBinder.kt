/*
 * Subscribes a RevenueImpl to five event types through SlyBridge and routes each delivered Android
 * Message to the matching RevenueImpl method. messages() declares the subscriptions.
 * handlerMessage() receives the dispatched Message and reads the event from its obj. The impl is
 * held only weakly, so messages that arrive after it has been collected are dropped without error.
 */
package com.dorvarex.girgir.revenui

import android.os.Message
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.revenue.api.event.GiftBroadcastEvent
import tv.athena.revenue.api.event.GiftComboFinishEvent
import tv.athena.revenue.api.event.MultiGiftBroadcastEvent
import tv.athena.service.api.event.ServiceBroadcastEvent

class `RevenueImpl$$SlyBinder` internal constructor(impl: RevenueImpl, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * A weak hold keeps this subscription from pinning RevenueImpl in memory; get() returns null
     * once it is collected.
     */
    private val target = WeakReference(impl)

    /**
     * All five entries pass the same three trailing arguments. A new event type must be listed
     * here and also given a cast branch in handlerMessage, or it is either never delivered or
     * delivered and ignored.
     */
    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        val list = ArrayList<SlyBridge.MessageInfo>()
        list.add(
            SlyBridge.MessageInfo(
                ServiceBroadcastEvent::class.java,
                true, false, 0
            )
        )
        list.add(
            SlyBridge.MessageInfo(
                MultiGiftBroadcastEvent::class.java,
                true, false, 0
            )
        )
        list.add(
            SlyBridge.MessageInfo(
                GiftBroadcastEvent::class.java,
                true, false, 0
            )
        )
        list.add(
            SlyBridge.MessageInfo(
                GiftComboFinishEvent::class.java,
                true, false, 0
            )
        )
        list.add(
            SlyBridge.MessageInfo(
                ComboHitEvent::class.java,
                true, false, 0
            )
        )
        return list
    }

    /**
     * Each cast is a separate check rather than an else-chain. An obj that matches none of the
     * five types is ignored. An obj that is an instance of two of these types would reach both
     * handlers.
     */
    override fun handlerMessage(message: Message) {
        target.get()?.let {
            (message.obj as? ServiceBroadcastEvent)?.let { broadcast ->
                it.receivedRevennueBroadcast(broadcast)
            }
            (message.obj as? MultiGiftBroadcastEvent)?.let { multiGiftEvent ->
                it.multiGiftBroadcastInfo(multiGiftEvent)
            }
            (message.obj as? GiftBroadcastEvent)?.let { singleGiftEvent ->
                it.giftBroadcastInfo(singleGiftEvent)
            }
            (message.obj as? GiftComboFinishEvent)?.let { comboGiftEvent ->
                it.giftComboFinishInfoEvent(comboGiftEvent)
            }
            (message.obj as? ComboHitEvent)?.let { comboHitEvent ->
                it.giftSendSuccess(comboHitEvent)
            }
        }
    }
}
