/*
 * Routes Sly messages to MainActivity. messages() lists the seven event classes it subscribes to,
 * and handlerMessage dispatches each arriving message, by the type of its obj, to the matching
 * MainActivity handler. The activity is held only weakly, so the binder does not keep a finished
 * screen alive; once the activity is gone, incoming messages are dropped.
 */
package com.dorvarex.girgir.home

import account.KickOutEvent
import account.LoginSuccessEvent
import account.LogoutEvent
import android.os.Message
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.home.event.ShortVideoPlayTabVisibleEvent
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import com.duowan.voice.shortvideo.ShortVideoUploadStatusEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [MainActivity] binds to it, on the main thread. */
class `MainActivity$$SlyBinder`(
    activity: MainActivity,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Weak, so a registered binder never stops the activity from being garbage collected.
     */
    private val target = WeakReference(activity)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        // Objects of any other type are ignored. These branches and messages() name the same seven
        // classes, so a new event needs an entry in both.
        when (val m = message.obj) {
            is AppBackgroundForegroundEvent -> t.onAppBackgroundForeground(m)
            is KickOutEvent -> t.onKickOutEvent(m)
            is LoginSuccessEvent -> t.onLoginSuccess(m)
            is LogoutEvent -> t.onLogoutEvent(m)
            is ShortVideoPlayTabVisibleEvent -> t.onShortVideoTabVisibleEvent(m)
            is ShortVideoUploadStatusEvent -> t.onShortVideoUploadStatusUpdate(m)
            is VipChangeEvent -> t.onVipChangeEvent(m)
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(AppBackgroundForegroundEvent::class.java, true, false, 0),
        SlyBridge.Subscription(KickOutEvent::class.java, true, false, 0),
        SlyBridge.Subscription(LoginSuccessEvent::class.java, true, false, 0),
        SlyBridge.Subscription(LogoutEvent::class.java, true, false, 0),
        SlyBridge.Subscription(ShortVideoPlayTabVisibleEvent::class.java, true, false, 0),
        SlyBridge.Subscription(ShortVideoUploadStatusEvent::class.java, true, false, 0),
        SlyBridge.Subscription(VipChangeEvent::class.java, true, false, 0)
    )
}
