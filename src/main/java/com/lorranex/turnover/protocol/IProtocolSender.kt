/*
 * Pushed messages reach two kinds of listener: ProtocolMessageListener gets them undecoded, and
 * ProtocolPbListener gets them decoded into their message types. Requests go out through send.
 * Group subscriptions come in digit and string forms, and each reports through nullable success
 * and failure callbacks.
 */
package com.lorranex.turnover.protocol

import com.google.protobuf.nano.MessageNano
import com.lorranex.turnover.protocol.service.IProtocolCallback
import com.lorranex.turnover.protocol.service.ISubFailed
import com.lorranex.turnover.protocol.service.ISubSuccess
import com.lorranex.turnover.protocol.service.ProtocolMessageListener
import com.lorranex.turnover.protocol.service.ProtocolPbListener
import group.DigitGroup2

/** Carries turnover requests to the server and its pushed messages back (ProtocolSender over the RPC channel). */
interface IProtocolSender {
    fun addMessageListener(listener: ProtocolMessageListener?)
    fun addMessageListener(listener: ProtocolPbListener?)
    /**
     * The reply type T is bound to callback, whose get supplies the empty message that the reply
     * is decoded into.
     */
    fun <T : MessageNano> send(
        context: String, extra: String?, serviceName: String, functionName: String, data: MessageNano,
        heads: Map<String, String>, callback: IProtocolCallback<T>
    )
    fun subscribeDigitGroups(groups: List<DigitGroup2>, success: ISubSuccess?, failed: ISubFailed?)
    fun subscribeStrGroups(groups: List<String>, success: ISubSuccess?, failed: ISubFailed?)
    fun unsubscribeDigitGroups(groups: List<DigitGroup2>, success: ISubSuccess?, failed: ISubFailed?)
    fun unsubscribeStrGroups(groups: List<String>, success: ISubSuccess?, failed: ISubFailed?)
}
