/*
 * Delivers Sly bus messages to a ChatDataSource according to the runtime type of Message.obj. The
 * target is held through a WeakReference, so a message that arrives after the ViewModel is
 * collected is silently dropped. A PushMessage goes to registerUnicast. A RevenueBroadcastEvent
 * goes to three handlers in turn: onSendFollowStatusMessage, onPublicScreen and
 * commonBroadcastEvent. Each of these checks funcName/serverName itself, so at most the matching
 * ones act. messages() declares the subscribed types: one PushMessage entry and three
 * RevenueBroadcastEvent entries.
 */
package com.duowan.voice.room.chat

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import push.PushMessage
import push.RevenueBroadcastEvent

class `ChatDataSource$$SlyBinder`(target: ChatDataSource, messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {
    private val target: WeakReference<ChatDataSource> = WeakReference(target)
    private val messageDispatcher: SlyBridge = messageDispatcher

    override fun handlerMessage(msg: Message) {
        // Reading the reference once at the start means the target cannot disappear partway
        // through the dispatch.
        val ref = this.target.get() ?: return
        val obj = msg.obj
        @Suppress("UNCHECKED_CAST")
        if (obj is PushMessage) {
            val typeCastObject = msg.obj as PushMessage?
            typeCastObject?.let { ref.registerUnicast(it) }
        }

        val followObj = msg.obj
        @Suppress("UNCHECKED_CAST")
        if (followObj is RevenueBroadcastEvent) {
            val followEvent = msg.obj as RevenueBroadcastEvent?
            followEvent?.let { ref.onSendFollowStatusMessage(it) }
        }

        val publicScreenObj = msg.obj
        @Suppress("UNCHECKED_CAST")
        if (publicScreenObj is RevenueBroadcastEvent) {
            val publicScreenEvent = msg.obj as RevenueBroadcastEvent?
            publicScreenEvent?.let { ref.onPublicScreen(it) }
        }

        val broadcastObj = msg.obj
        @Suppress("UNCHECKED_CAST")
        if (broadcastObj is RevenueBroadcastEvent) {
            val broadcastEvent = msg.obj as RevenueBroadcastEvent?
            broadcastEvent?.let { ref.commonBroadcastEvent(it) }
        }

    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        val subList = ArrayList<SlyBridge.Subscription>()
        subList.add(SlyBridge.Subscription(PushMessage::class.java, true, false, 0L))
        subList.add(SlyBridge.Subscription(RevenueBroadcastEvent::class.java, true, false, 0L))
        subList.add(SlyBridge.Subscription(RevenueBroadcastEvent::class.java, true, false, 0L))
        subList.add(SlyBridge.Subscription(RevenueBroadcastEvent::class.java, true, false, 0L))
        return subList
    }
}
