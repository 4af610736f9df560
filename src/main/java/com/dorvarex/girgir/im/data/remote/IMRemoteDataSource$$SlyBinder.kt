/*
 * Routes SlyBridge messages to an IMRemoteDataSource that is held weakly: messages() subscribes
 * only to LogoutEvent, and handlerMessage forwards a LogoutEvent payload to onLogoutEvent.
 */
package com.dorvarex.girgir.im.data.remote

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import event.LogoutEvent

/**
 * <p> 数据源消息绑定类  </p>
 *
 */
open class `IMRemoteDataSource$$SlyBinder`(
    source: IMRemoteDataSource,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    /**
     * 弱引用,消息接收者
     */
    private val target: WeakReference<IMRemoteDataSource> = WeakReference(source)

    /**
     * 消息分发
     *
     * @param msg 消息
     */
    override fun handlerMessage(msg: Message) {
        // If the source has already been garbage-collected, the message is dropped without notice.
        target.get()?.let {
            // Payloads of any other type are ignored.
            when (val event = msg.obj) {
                is LogoutEvent -> {
                    it.onLogoutEvent(event)
                }
                else -> {
                }
            }
        }
    }

    /**
     * 声明订阅的事件
     */
    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val subscriptions = ArrayList<SlyBridge.Subscription>()
        subscriptions.add(SlyBridge.Subscription(LogoutEvent::class.java, true, false, 0L))
        return subscriptions
    }
}
