/*
 * Routes bus messages to a RecentVisitorFragment. messages() subscribes to three event classes,
 * and handlerMessage tests the payload against each type and calls the matching fragment handler.
 * The fragment is held only weakly, so this binder does not keep it alive.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.os.Message
import com.dorvarex.girgir.im.data.event.InvisibleEvent
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import tv.athena.core.sly.SlyBridge
import userinfo.UserInfoUpdateEvent
import java.lang.ref.WeakReference

class `RecentVisitorFragment$$SlyBinder`(
    RecentVisitorFragment: RecentVisitorFragment,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target = WeakReference(RecentVisitorFragment);

    override fun handlerMessage(message: Message) {
        // Once the fragment has been garbage-collected, every message is dropped silently.
        val t = target.get() ?: return

        (message.obj as? VipChangeEvent)?.let {
            t.onVipChangeEvent(it)
        }

        (message.obj as? InvisibleEvent)?.let {
            t.handlerInvisibleEvent(it)
        }

        (message.obj as? UserInfoUpdateEvent)?.let {
            t.onUserInfoUpdateEvent(it)
        }

    }

    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> {
        return arrayListOf(
         SlyBridge.Subscription(com.dorvarex.girgir.revenue.api.vip.VipChangeEvent::class.java, true, false, 0),
         SlyBridge.Subscription(com.dorvarex.girgir.im.data.event.InvisibleEvent::class.java, true, false, 0),
         SlyBridge.Subscription(userinfo.UserInfoUpdateEvent::class.java, true, false, 0)
        );
    }

}
