/*
 * Connects Sly message delivery to HomeServiceImpl's three push handlers. messages() registers
 * three identical PushMessage subscriptions. handlerMessage passes each PushMessage to all three
 * handlers in turn, and each handler's own type and serverName check lets it act only on its own
 * kind. The service is held weakly, so messages arriving after it is collected are ignored.
 */
package com.dorvarex.girgir.home.impl

import android.os.Message
import tv.athena.core.sly.SlyBridge
import push.PushMessage
import java.lang.ref.WeakReference
import java.util.ArrayList

class `HomeServiceImpl$$SlyBinder`(impl: HomeServiceImpl, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target: WeakReference<HomeServiceImpl?> = WeakReference<HomeServiceImpl?>(impl)

    override fun handlerMessage(message: Message) {
        // Handlers run in a fixed order: freeze notice, VIP award, intimacy risk.
        target.get()?.run {
            (message.obj as? PushMessage)?.apply {
                freezeAccountNotice(this)
            }
            (message.obj as? PushMessage)?.apply {
                onRegisterAwardVipEvent(this)
            }
            (message.obj as? PushMessage)?.apply {
                onUserIntimacyRiskNoticeUnicast(this)
            }
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> {
        val mOwnerB = SlyBridge.Subscription(PushMessage::class.java, true, false, 0);
        val subscriptions = java.util.ArrayList<SlyBridge.Subscription>()
        if (mOwnerB != null) {
            subscriptions.add(mOwnerB)
        }
        val onRegisterAwardVipEventB = SlyBridge.Subscription(PushMessage::class.java, true, false, 0);
        if (onRegisterAwardVipEventB != null) {
            subscriptions.add(onRegisterAwardVipEventB)
        }
        val onUserIntimacyRiskNoticeUnicastB = SlyBridge.Subscription(PushMessage::class.java, true, false, 0);
        if (onUserIntimacyRiskNoticeUnicastB != null) {
            subscriptions.add(onUserIntimacyRiskNoticeUnicastB)
        }
        return subscriptions
    }
}
