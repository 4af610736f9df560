/*
 * Attaches one message listener and one event listener to the RPC service on the first
 * subscription, then fans each incoming push out to every subscriber. A subscriber keeps only
 * pushes whose function name matches its own and parses the body into its class. Connection
 * changes go to a separate list of callbacks. Both lists are copy-on-write, so subscribing or
 * unsubscribing during a dispatch takes effect from the next one.
 */
package com.norvino.zenlara.push

import app.log.LogFacade
import com.google.protobuf.MessageLite
import com.irpcservice.DigitGroup
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import com.norvino.zenlara.service.ISubscription
import com.norvino.zenlara.service.ZenlaRaService
import com.yy.spf.groupchat.client.ClientChat
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The group chat's pushes: unicasts and group broadcasts on the RPC channel, told apart by their
 * function name and handed, parsed, to the subscribers of that kind.
 */
object PushManager {
    private const val TAG = "PushManager"

    private class Subscriber<T : MessageLite>(val func: String, val clazz: Class<T>, val callback: (T) -> Unit) {
        fun accept(func: String, data: ByteArray) {
            if (func != this.func) return
            @Suppress("UNCHECKED_CAST")
            val msg = clazz.getMethod("parseFrom", ByteArray::class.java).invoke(null, data) as T
            callback(msg)
        }
    }

    private val subscribers = CopyOnWriteArrayList<Subscriber<*>>()
    private val connectionCallbacks =
        CopyOnWriteArrayList<(Any?, Any?, IRPCService.ConnectionState, Any?) -> Unit>()
    /**
     * Compared by identity, so repeated init calls on the same service add no more listeners,
     * while a new service instance gets its own.
     */
    private var listenedService: IRPCService? = null

    @Synchronized
    fun init() {
        // With no RPC service yet, init does nothing. Subscribers added meanwhile are kept and
        // start receiving once a later subscribe attaches the listeners.
        val service = ZenlaRaService.rpcService ?: return
        if (listenedService === service) return
        listenedService = service
        service.addMessageListener(object : IRPCService.MessageListener {
            // Unicasts and both kinds of group broadcast take the same path. The group is ignored,
            // and only the function name picks subscribers.
            override fun onRecv(id: ServiceId, message: Message) = dispatch(id, message)

            override fun onRecv(id: ServiceId, group: DigitGroup, message: Message) = dispatch(id, message)

            override fun onRecv(id: ServiceId, group: String, message: Message) = dispatch(id, message)
        })
        service.addEventListener(object : IRPCService.EventListener {
            override fun onConnectionChanged(state: IRPCService.ConnectionState) {
                // Only the state is known here, so the other three arguments are null.
                connectionCallbacks.forEach { it(null, null, state, null) }
            }

            override fun onKickoff(code: Int, reason: String?, sequence: Long) {}

            override fun onStateChanged(fromState: IRPCService.State?, toState: IRPCService.State?) {}

            override fun onTokenEvent(sequence: Long, resultCode: Int, resultDesc: String?) {}
        })
    }

    private fun dispatch(id: ServiceId, message: Message) {
        val data = message.body?.data ?: return
        for (s in subscribers) {
            // The try keeps one failing parse or callback from stopping the rest; the error is
            // only logged.
            try {
                s.accept(id.functionName, data)
            } catch (e: Exception) {
                LogFacade.errorMessage(TAG, "bad push ${id.functionName}: $e")
            }
        }
    }

    private fun <T : MessageLite> subscribe(func: String, clazz: Class<T>, callback: (T) -> Unit): ISubscription {
        // Subscribing triggers init, so no separate setup call is needed.
        init()
        val s = Subscriber(func, clazz, callback)
        subscribers.add(s)
        return object : ISubscription {
            override fun unsubscribe() {
                // Removed by object identity, so two subscriptions with the same name and callback
                // are removed separately.
                subscribers.remove(s)
            }
        }
    }

    fun subscribeApplyJoinResult(callback: (ClientChat.ApplyJoinGroupResultUnicast) -> Unit) =
        subscribe("applyJoinGroupResultUnicast", ClientChat.ApplyJoinGroupResultUnicast::class.java, callback)

    fun subscribeRemovedFromGroup(callback: (ClientChat.RemovedFromGroupUnicast) -> Unit) =
        subscribe("removedFromGroupUnicast", ClientChat.RemovedFromGroupUnicast::class.java, callback)

    fun subscribeDisbandGroup(callback: (ClientChat.DisbandGroupBroadcast) -> Unit) =
        subscribe("disbandGroupBroadcast", ClientChat.DisbandGroupBroadcast::class.java, callback)

    fun subscribeGroupCreated(callback: (ClientChat.GroupCreatedUnicast) -> Unit) =
        subscribe("groupCreatedUnicast", ClientChat.GroupCreatedUnicast::class.java, callback)

    fun subscribeFamilyTitle(callback: (ClientChat.FamilyTitleBroadcast) -> Unit) =
        subscribe("familyTitleBroadcast", ClientChat.FamilyTitleBroadcast::class.java, callback)

    /** The channel's connection changes, as (request, response, state, auth) with no request. */
    fun subscribeConnectionState(callback: (Any?, Any?, IRPCService.ConnectionState, Any?) -> Unit): ISubscription {
        init()
        connectionCallbacks.add(callback)
        return object : ISubscription {
            override fun unsubscribe() {
                connectionCallbacks.remove(callback)
            }
        }
    }
}
