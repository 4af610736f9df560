/*
 * Routes the picked-member and selected-gift messages by type to a FamilyGiftDialog that is held
 * weakly.
 */
package com.dorvarex.girgir.revenue.gift.giftbar

import android.os.Message
import event.GiftSelectEvent
import familygroup.MemberSelectEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

/** Delivers the picked members and a gift chosen elsewhere to FamilyGiftDialog. */
class `FamilyGiftDialog$$SlyBinder`(impl: FamilyGiftDialog?, private var messageDispatcher: SlyBridge?) : SlyBridge.IMessageHandler {
    private val target = WeakReference(impl)

    override fun handlerMessage(message: Message) {
        val obj = target.get() ?: return
        // MemberSelectEvent goes to onMemberSelectMsg and GiftSelectEvent goes to
        // openSelectGiftPanel; any other object is ignored.
        when (val messageObj = message.obj) {
            is MemberSelectEvent -> obj.onMemberSelectMsg(messageObj)
            is GiftSelectEvent -> obj.openSelectGiftPanel(messageObj)
        }
    }

    /**
     * There is one subscription for each type that the when branch handles.
     */
    override fun messages(): ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(MemberSelectEvent::class.java, true, false, 0L),
        SlyBridge.Subscription(GiftSelectEvent::class.java, true, false, 0L)
    )
}
