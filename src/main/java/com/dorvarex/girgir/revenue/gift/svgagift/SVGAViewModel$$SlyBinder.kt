/*
 * Routes Sly messages to an SVGAViewModel that is held only weakly. messages() declares the two
 * payload types, and handlerMessage passes each arriving payload to the view model's matching
 * method.
 */
package com.dorvarex.girgir.revenue.gift.svgagift

import android.os.Message
import com.dorvarex.girgir.revenue.api.gift.IMGiftListInfo
import com.dorvarex.girgir.revenue.api.gift.VipEntranceInfo
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

/** Delivers IMGiftListInfo and VipEntranceInfo messages to SVGAViewModel. */
class `SVGAViewModel$$SlyBinder`(impl: SVGAViewModel?, private var messageDispatcher: SlyBridge?) : SlyBridge.IMessageHandler {
    private val target = WeakReference(impl)

    override fun handlerMessage(message: Message) {
        // Once the view model has been collected, the message is dropped.
        val obj = target.get() ?: return
        // Any other payload type falls through.
        when (val messageObj = message.obj) {
            is IMGiftListInfo -> obj.onIMGiftList(messageObj)
            is VipEntranceInfo -> obj.onVipEntrance(messageObj)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(IMGiftListInfo::class.java, true, false, 0L),
        SlyBridge.Subscription(VipEntranceInfo::class.java, true, false, 0L)
    )
}
