/*
 * Routes event-bus messages to a ProfileActivity without keeping it alive. messages() declares the
 * three event classes it subscribes to, each with the same subscription flags. handlerMessage
 * checks the type of the message payload and forwards it to the matching activity handler. The
 * activity is held through a WeakReference, so messages that arrive after it has been collected
 * are dropped.
 */
package com.dorvarex.girgir.profile

import android.os.Message
import com.dorvarex.girgir.framework.messages.NetworkConnectEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import profileevent.CivilizationHolder
import userinfo.ChannelServiceImpl

class `ProfileActivity$$SlyBinder`(activity: ProfileActivity, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    private val target = WeakReference<ProfileActivity>(activity)

    override fun handlerMessage(message: Message) {
        val activity = target.get() ?: return
        if(message.obj is CivilizationHolder) {
            activity.onProfileItemChangeEvent(message.obj as CivilizationHolder)
        }
        if(message.obj is NetworkConnectEvent){
            activity.networkConnect(message.obj as NetworkConnectEvent)
        }
        if(message.obj is ChannelServiceImpl) {
            activity.onUserInfoUpdateEvent(message.obj as ChannelServiceImpl)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        return ArrayList<SlyBridge.Subscription>().apply {
            // The flag values are passed through unchanged, and their meaning is defined by
            // SlyBridge.Subscription.
            add(SlyBridge.Subscription(CivilizationHolder::class.java, true, false,0))
            add(SlyBridge.Subscription(NetworkConnectEvent::class.java, true, false, 0))
            add(SlyBridge.Subscription(ChannelServiceImpl::class.java, true, false, 0))
        }
    }
}
