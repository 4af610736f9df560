/*
 * Connects ChatFragment to the SlyBridge bus. messages() declares one subscription per event
 * class. handlerMessage reads each delivered Message's obj and calls the fragment method for that
 * class. The two lists must stay in step: an event that is subscribed but missing from the when is
 * delivered and dropped, and one that is in the when but not subscribed never arrives. Both now
 * list the same 19 classes. The fragment is held only weakly, so this handler never decides how
 * long the fragment lives.
 */
package com.dorvarex.girgir.im.ui.chat

import android.os.Message
import com.dorvarex.girgir.im.data.event.ChatCardEmptyEvent
import com.dorvarex.girgir.im.data.event.HideKeyBoardEvent
import com.dorvarex.girgir.im.data.event.IMQueryFreeMsgNumEvent
import com.dorvarex.girgir.im.data.event.IncomeTipsClickEvent
import com.dorvarex.girgir.im.data.event.ShowWebViewDialogEvent
import com.dorvarex.girgir.im.data.event.VoucherExchangeClickEvent
import com.dorvarex.girgir.im.data.event.WithdrawMsgClickEvent
import com.dorvarex.girgir.im.event.FlippedChatEvent
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.event.MissYouClickEvent
import com.dorvarex.girgir.im.event.ShowGiftBarEvent
import com.dorvarex.girgir.im.event.SpanVideoChatEvent
import com.dorvarex.girgir.im.event.SweetKissMsgClickEvent
import events.IntimacyDialogEvent
import events.IntimacyLevelEvent
import events.OpenCardEvent
import events.SendGuardGiftEvent
import gift.GuardGiftDescEvent
import guard.InviteGuardEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/**
 * Routes the bus messages ChatFragment binds to its handlers, on the main thread. The weak
 * reference keeps the registration from holding the fragment alive.
 */
class `ChatFragment$$SlyBinder`(fragment: ChatFragment, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    /**
     * Read again on every delivery, because the fragment may be collected between two messages.
     */
    private val target = WeakReference(fragment)

    /**
     * Dispatch goes by the runtime class of message.obj, and the first matching branch wins; a
     * null obj or an unlisted class falls through with no effect.
     */
    override fun handlerMessage(message: Message) {
        // Once the fragment is gone, late events are ignored rather than queued.
        val fragment = target.get() ?: return
        // The smart cast in each branch hands the handler the exact event type it declares.
        when (val event = message.obj) {
            is ChatCardEmptyEvent -> fragment.chatCardEmptyEvent(event)
            is GuardGiftDescEvent -> fragment.clickGuardGiftDescEvent(event)
            is InviteGuardEvent -> fragment.clickInviteGuardEvent(event)
            is IMOpenStatusEvent -> fragment.onIMOpenEvent(event)
            is IncomeTipsClickEvent -> fragment.onIncomeTipsMsgClickEvent(event)
            is MissYouClickEvent -> fragment.onMissYouMsgClickEvent(event)
            is SweetKissMsgClickEvent -> fragment.onSweetKissMsgClickEvent(event)
            is VoucherExchangeClickEvent -> fragment.onVoucherExchangeEvent(event)
            is WithdrawMsgClickEvent -> fragment.onWithdrawMsgClickEvent(event)
            is FlippedChatEvent -> fragment.openFlippedChatEvent(event)
            is IntimacyLevelEvent -> fragment.openIntimacyLevelDialog(event)
            is SendGuardGiftEvent -> fragment.sendGuardGift(event)
            is ShowWebViewDialogEvent -> fragment.showGiftBarByMessage(event)
            is ShowGiftBarEvent -> fragment.showGiftBarByMessage(event)
            is SpanVideoChatEvent -> fragment.spanVideoChatEvent(event)
            is HideKeyBoardEvent -> fragment.hideKeyBoardEvent(event)
            is IntimacyDialogEvent -> fragment.intimacyDialogEvent(event)
            is IMQueryFreeMsgNumEvent -> fragment.onIMQueryFreeMsgNumEvent(event)
            is OpenCardEvent -> fragment.openCard(event)
        }
    }

    /**
     * Each class becomes a Subscription with the arguments true, false and 0 as written. mapTo
     * builds a fresh list on each call. A new event needs an entry here and a branch in
     * handlerMessage.
     */
    override fun messages(): ArrayList<SlyBridge.Subscription> = arrayListOf(
        ChatCardEmptyEvent::class.java, GuardGiftDescEvent::class.java, InviteGuardEvent::class.java,
        IMOpenStatusEvent::class.java, IncomeTipsClickEvent::class.java, MissYouClickEvent::class.java,
        SweetKissMsgClickEvent::class.java, VoucherExchangeClickEvent::class.java, WithdrawMsgClickEvent::class.java,
        FlippedChatEvent::class.java, IntimacyLevelEvent::class.java, SendGuardGiftEvent::class.java,
        ShowWebViewDialogEvent::class.java, ShowGiftBarEvent::class.java, SpanVideoChatEvent::class.java,
        HideKeyBoardEvent::class.java, IntimacyDialogEvent::class.java, IMQueryFreeMsgNumEvent::class.java,
        OpenCardEvent::class.java
    ).mapTo(ArrayList()) { SlyBridge.Subscription(it, true, false, 0) }
}
