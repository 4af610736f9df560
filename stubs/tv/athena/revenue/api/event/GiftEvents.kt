// Stand-in for the athena revenue SDK's gift events (tv.athena.revenue.api.event): the SDK reads the
// turnover gift broadcasts that reach the app (a room's, once the app follows its broadcast group)
// and posts each as one of these events, its gift looked up.
package tv.athena.revenue.api.event

import android.os.Message
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftComboFinishInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.MultiGiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.util.BroadcastMsgParser
import com.lorranex.turnover.proto.nano.TurnoverProto
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.core.sly.SlyBridge
import tv.athena.core.sly.SlyMessage
import tv.athena.service.api.event.BroadcastEvent
import java.lang.ref.WeakReference

/** A gift sent to one receiver. */
class GiftBroadcastEvent(private val mBroInfo: GiftBroInfo?) : SlyMessage {
    fun getmBroInfo(): GiftBroInfo? = mBroInfo
}

/** A gift sent to several receivers (the seats) at once. */
class MultiGiftBroadcastEvent(val multiGiftInfo: MultiGiftBroInfo?) : SlyMessage

/** A gift combo's hit count, or its end. */
class GiftComboFinishEvent(private val mComboFinishInfo: GiftComboFinishInfo?) : SlyMessage {
    fun getmComboFinishInfo(): GiftComboFinishInfo? = mComboFinishInfo
}

/** The SDK's reader of the turnover gift broadcasts; [start] puts it on the Sly bus (once). */
object RevenueGiftEvents {
    fun start() {
        Sly.subscribe(this)
    }

    @MessageBinding
    fun onBroadcast(event: BroadcastEvent) {
        if (event.serverName != "TurnoverPbBroadcast") return
        when (event.funcName) {
            "PropUsed" -> Sly.post(GiftBroadcastEvent(BroadcastMsgParser.parseGiftBroadcast(TurnoverProto.GiftBroadcastEvent.parseFrom(event.data))))
            "PropUsedMultiple" -> Sly.post(MultiGiftBroadcastEvent(BroadcastMsgParser.parseMultiGiftBroadcast(TurnoverProto.MultiGiftBroadcastEvent.parseFrom(event.data))))
            "PropComboFinish" -> Sly.post(GiftComboFinishEvent(BroadcastMsgParser.parseComboFinish(TurnoverProto.PropComboFinishNotify.parseFrom(event.data))))
        }
    }
}

/** Hands the broadcasts to [RevenueGiftEvents] off the main thread (the gift lookup reads the cache). */
class `RevenueGiftEvents$$SlyBinder`(target: RevenueGiftEvents, private val bridge: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference(target)

    override fun handlerMessage(msg: Message) {
        (msg.obj as? BroadcastEvent)?.let { target.get()?.onBroadcast(it) }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> =
        arrayListOf(SlyBridge.Subscription(BroadcastEvent::class.java, false, false, 0L))
}
