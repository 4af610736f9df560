/*
 * Delivers Sly messages to a weakly held WalletDialog. messages() subscribes to
 * CloseGiftDialogEvent and PushMessage, and handlerMessage sends each one to its handler.
 */
package com.dorvarex.girgir.revenue.pay.wallet.dialogs

import android.os.Message
import com.dorvarex.girgir.revenue.api.gift.CloseGiftDialogEvent
import push.PushMessage
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [WalletDialog] binds to it, on the main thread. */
class `WalletDialog$$SlyBinder`(
    dialog: WalletDialog,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * The weak reference keeps the binder from holding a dismissed dialog in memory.
     */
    private val target = WeakReference(dialog)

    override fun handlerMessage(message: Message) {
        // Messages for a collected dialog are dropped.
        val t = target.get() ?: return
        when (val m = message.obj) {
            is CloseGiftDialogEvent -> t.onEvent(m)
            is PushMessage -> t.onPayConsumeConfirmEvent(m)
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(CloseGiftDialogEvent::class.java, true, false, 0),
        SlyBridge.Subscription(PushMessage::class.java, true, false, 0)
    )
}
