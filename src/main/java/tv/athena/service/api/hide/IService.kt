/*
 * The three send overloads differ in payload and answer form: a nano message decoded into
 * IMessageCallback's type, bytes answered through an IUnPack response, or bytes answered through
 * IDataCallback. bind, start and the subscribe calls manage the session and broadcast groups.
 */
package tv.athena.service.api.hide

import com.google.protobuf.nano.MessageNano
import model.DigitGroupInfo
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IDataCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.IUnPack
import tv.athena.service.api.IUnbindCallback

/**
 * The channel to the servers under the service layer: sends requests, keeps the common headers
 * and route args given to [start], and reports pushes and state changes.
 */
interface IService {
    fun <T : MessageNano> send(
        context: String,
        serverName: String,
        funcName: String,
        data: MessageNano,
        headers: Map<String, String>,
        callback: IMessageCallback<T>
    )

    /**
     * The payload is already encoded. The answer goes to the callback, whose get supplies the
     * IUnPack response.
     */
    fun <K : IUnPack> send(
        context: String,
        serverName: String,
        funcName: String,
        data: ByteArray,
        headers: Map<String, String>,
        callback: IByteArrayCallback<K>
    )

    /**
     * Also takes a protoType and a traceId, and its headers map is mutable.
     */
    fun send(
        context: String,
        serverName: String,
        funcName: String,
        data: ByteArray,
        protoType: String,
        traceId: String,
        headers: MutableMap<String, String>,
        callback: IDataCallback
    )

    /**
     * data maps the uid to token bytes; ServiceBinder builds it from an ITokenProvider.
     */
    fun bind(userId: Long, platform: Int, data: (Long) -> ByteArray, callback: IBindCallback)

    fun getConnectStatus(): ConnectStatus

    fun setKickByService(callback: IBindCallback)

    fun unbind(callback: IUnbindCallback)

    /**
     * Svc.commit calls this when a config carries a channel, giving real values only for
     * headersExt and routeArgsExt.
     */
    fun start(
        uid: Long, ticket: String, tinyId: String, platform: Int,
        headersExt: Map<String, String>, routeArgsExt: Map<String, String>,
        sequenceId: Int
    )

    /**
     * Numeric groups, as DigitGroupInfo; the Str variants below take named broadcast ids.
     */
    fun subscribeBroadcast(serialGroupTypeList: ArrayList<DigitGroupInfo>, callback: ISubscribeGroupTypeCallback)

    fun unsubscribeBroadcast(serialGroupTypeList: ArrayList<DigitGroupInfo>, callback: ISubscribeGroupTypeCallback)

    fun subscribeStrBroadcast(broadcastList: Set<String>, callback: ISubscribeGroupTypeCallback)

    fun unSubscribeStrBroadcast(broadcastList: Set<String>, callback: ISubscribeGroupTypeCallback)
}
