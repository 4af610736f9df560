/*
 * Forwards logout and login-success messages from the SlyBridge dispatcher to UserHeartbeatUtil.
 * messages() declares which two event classes this binder receives, and handlerMessage() routes
 * each message by the runtime type of its obj.
 */
package com.dorvarex.girgir.profile.util

import android.os.Message
import tv.athena.auth.api.LoginSuccessEvent
import tv.athena.auth.api.LogoutEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/**
 * @Description: 用户心跳msgBox
 */
class `UserHeartbeatUtil$$SlyBinder`(data: UserHeartbeatUtil, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    /**
     * Held weakly so this binder does not keep the target reachable by itself.
     */
    private val target: WeakReference<UserHeartbeatUtil> = WeakReference(data)

    /**
     * 得到需要订阅key的Message数组
     */
    override fun messages(): java.util.ArrayList<SlyBridge.MessageInfo> {
        val list = ArrayList<SlyBridge.MessageInfo>()
        list.add(SlyBridge.MessageInfo(LogoutEvent::class.java, true, false, 0))
        list.add(SlyBridge.MessageInfo(LoginSuccessEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(message: Message) {
        // Once the reference is cleared, incoming messages are dropped without any handling.
        val data = target.get() ?: return
        val obj = message.obj
        if (obj is LogoutEvent) {
            data.onLogoutEvent(obj)
        }

        if (obj is LoginSuccessEvent) {
            data.onLoginSuccessEvent(obj)
        }
    }
}
