/*
 * Adapts HomeServiceImpl to SlyBridge: it declares the message types the service handles and
 * forwards each delivered message to the service's handlers. The target is held weakly, so
 * messages that arrive after it has been collected are silently dropped.
 */
package com.dorvarex.girgir.home

import android.os.Message

import java.lang.ref.WeakReference
import java.util.ArrayList

import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.Svc

class `HomeServiceImpl$$SlyBinder` internal constructor(
    target: HomeServiceImpl,
    messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    /**
     * 弱引用来持有对象，防止内存泄漏
     */
    private val target: WeakReference<HomeServiceImpl> = WeakReference(target)

    /**
     * 消息分发器
     */
    private val messageDispatcher: SlyBridge = messageDispatcher

    /**
     * Declares one ServiceSimpleProtocolInfo entry per bound handler, three in total, each with
     * identical flags.
     */
    override fun messages(): ArrayList<SlyBridge.MessageInfo> {
        return ArrayList<SlyBridge.MessageInfo>().apply {
            add(
                SlyBridge.MessageInfo(Svc.ServiceSimpleProtocolInfo::class.java, true, false, 0)
            )
            add(
                SlyBridge.MessageInfo(Svc.ServiceSimpleProtocolInfo::class.java, true, false, 0)
            )
            add(
                SlyBridge.MessageInfo(Svc.ServiceSimpleProtocolInfo::class.java, true, false, 0)
            )
        }
    }

    /**
     * Each ServiceSimpleProtocolInfo is passed to all three handlers in turn. Each handler checks
     * the name and sender itself, so only the matching one acts.
     */
    override fun handlerMessage(message: Message) {
        val t = target.get()
        if(t == null){
            return
        }
        if (message.obj is Svc.ServiceSimpleProtocolInfo) {
            t.onRegisterAwardVipEvent( message.obj as Svc.ServiceSimpleProtocolInfo)
        }
        if (message.obj is Svc.ServiceSimpleProtocolInfo) {
            t.freezeAccountNotice( message.obj as Svc.ServiceSimpleProtocolInfo)
        }
        if (message.obj is Svc.ServiceSimpleProtocolInfo) {
            t.onUserIntimacyRiskNoticeUnicast( message.obj as Svc.ServiceSimpleProtocolInfo)
        }

    }
}
