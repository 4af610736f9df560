/*
 * Adapts an IRPCService to the IService interface. It sends requests in three payload forms: a
 * protobuf message, a byte array decoded by an IUnPack, and raw data with a caller-chosen proto
 * type. It also manages numeric and string group subscriptions, and turns login state, connection
 * state and pushed messages into events posted through Sly. Each send merges the shared headers
 * with the per-call ones, may apply a timeout and retry count read from the callback, and routes
 * the success or failure reply back to that same callback. The shared headers, route arguments and
 * listener registration are all set up by start, and the two state handlers both write the one
 * connectStatus field that getConnectStatus returns.
 */
package tv.athena.service.rpcservice

import log.LogUtil
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import com.irpcservice.Code
import com.irpcservice.DigitGroup
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.RPCParam
import com.irpcservice.ServiceId
import tv.athena.core.sly.Sly
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IByteArrayCusRetryCallback
import tv.athena.service.api.IDataCallback
import tv.athena.service.api.IDataCusRetryCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.IMessageCusRetryCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.IUnPack
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.hide.IService
import event.BroadcastEvent
import event.PushMessage
import event.ResourceHelper
import service.ServiceStrGroupEvent
import model.ByteArrayResponse
import model.DataResponse
import model.DigitGroupInfo
import model.ServiceResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 *##Class function: 这里和服务端进行连接，订阅信息的处理
 */
internal class ChannelServiceImpl(val rpcService: IRPCService) : IService {
    /**
     * Holds the latest mapped status and starts as UNKNOWN. Both state handlers compare against
     * this value, so a Sly event is posted only when the mapped status actually changes.
     */
    private var connectStatus = ConnectStatus.UNKNOWN

    /**
     * 从字节数组回调中读取自定义的超时和重试策略
     */
    private fun <K : IUnPack> buildByteArrayRetryStrategy(callback: IByteArrayCallback<K>): RetryStrategy? {

        // Returns null for callbacks that are not the custom-retry variant, and send then keeps
        // the builder's defaults. For a custom callback, the timeout is read from "timeout" and is
        // -1 when that key is absent. The retry count is the number of entries in the
        // "retrystrategy" list, not their values: a three-element list gives retryTimes 3, and a
        // missing or non-list value gives -1.
        var retryStrategy: RetryStrategy? = null
        return if(callback is IByteArrayCusRetryCallback<K>){
            val timeout: Long = callback.getRetryStrategy().getLong("timeout",-1)
            val retryStrategyTimes: List<*>? = callback.getRetryStrategy()["retrystrategy"] as? List<*>
            retryStrategy = RetryStrategy(
                timeout,
                retryStrategyTimes?.size?.toLong() ?: -1
            )
            retryStrategy

        } else { retryStrategy }
    }

    /**
     * 从消息回调中读取自定义的超时和重试策略
     */
    private fun <T : MessageNano> buildMessageRetryStrategy(callback: IMessageCallback<T>): RetryStrategy? {

        // Applies the same rules as the byte-array variant, but to message callbacks. It returns
        // null when the callback has no custom strategy. Otherwise the timeout comes from
        // "timeout" (default -1), and the retry count is the size of the "retrystrategy" list (-1
        // when absent or not a list).
        var retryStrategy: RetryStrategy? = null
        return if(callback is IMessageCusRetryCallback<T>){
            val timeout: Long = callback.getRetryStrategy().getLong("timeout",-1)
            val retryStrategyTimes: List<*>? = callback.getRetryStrategy()["retrystrategy"] as? List<*>
            retryStrategy = RetryStrategy(
                timeout,
                retryStrategyTimes?.size?.toLong() ?: -1
            )
            retryStrategy

        } else { retryStrategy }
    }


    /**
     * 从数据回调中读取自定义的超时和重试策略
     */
    private fun buildDataRetryStrategy(callback: IDataCallback): RetryStrategy? {

        // Applies the same rules to data callbacks: null without a custom strategy, otherwise -1
        // for whichever limit cannot be read.
        var retryStrategy: RetryStrategy? = null
        return if(callback is IDataCusRetryCallback){
            val timeout: Long = callback.getRetryStrategy().getLong("timeout",-1)
            val retryStrategyTimes: List<*>? = callback.getRetryStrategy()["retrystrategy"] as? List<*>
            retryStrategy = RetryStrategy(
                timeout,
                retryStrategyTimes?.size?.toLong() ?: -1
            )
            retryStrategy

        } else { retryStrategy }
    }

    /**
     * 被踢下线时通知的回调
     */
    private var bindCallback: IBindCallback? = null
    /**
     * Maps the registration state onto ConnectStatus. Only LOGED_IN becomes BINDED, so a move from
     * ANONYMOUS to LOGGING_IN leaves the status at CONNECTED and posts no event.
     */
    private fun handleStateChanged(state: IRPCService.State) {
        LogUtil.i(LOG_TAG, "handleStateChanged ${state.name} ${state.ordinal}")
        val status = when (state) {
            IRPCService.State.UNAVAILABLE -> ConnectStatus.CLOSED
            IRPCService.State.CONNECTING -> ConnectStatus.CONNECTING

            //这里没有对已连接的状态进行分开
            IRPCService.State.ANONYMOUS -> ConnectStatus.CONNECTED
            IRPCService.State.LOGGING_IN -> ConnectStatus.CONNECTED
            IRPCService.State.LOGED_IN -> ConnectStatus.BINDED

            else -> ConnectStatus.UNKNOWN
        }

        // Only a real change is stored and posted as a ResourceHelper. Because
        // handleConnectionChanged shares this field, a CONNECTED from either source is silent when
        // the other source already set CONNECTED.
        if (this.connectStatus != status) {
            this.connectStatus = status
            val res = ResourceHelper(status)
            Sly.post(res)
            LogUtil.i(LOG_TAG, "Sevice Status: Sly post messsage $res")
        }
    }

    /**
     * Maps the transport connection state into the same connectStatus that handleStateChanged
     * writes, so whichever handler runs last decides the reported value. For example, BINDED from
     * a LOGED_IN state, followed by a connection CONNECTED event, leaves the reported status at
     * CONNECTED.
     */
    private fun handleConnectionChanged(state: IRPCService.ConnectionState) {
        LogUtil.i(LOG_TAG, "handleConnectionChanged ${state.name} ${state.ordinal}")
        val status = when (state) {
            IRPCService.ConnectionState.CONNECTING -> ConnectStatus.CONNECTING
            IRPCService.ConnectionState.CONNECTED -> ConnectStatus.CONNECTED
            IRPCService.ConnectionState.DISCONNECTED -> ConnectStatus.CLOSED
            else -> ConnectStatus.UNKNOWN
        }

        if (this.connectStatus != status) {
            this.connectStatus = status
            val res = ResourceHelper(status)
            Sly.post(res)
            LogUtil.i(LOG_TAG, "Sevice Status: Sly post messsage $res")
        }
    }

    /*
    * 下面的是构造一个RPCParam，将参数构造一下
    * */
    override fun <T : MessageNano> send(
        context: String,
        serverName: String,
        funcName: String,
        data: MessageNano,
        headers: Map<String, String>,
        callback: IMessageCallback<T>
    ) {
        // The shared headers are copied first and the per-call headers second, so a per-call key
        // overrides a shared one: shared {a=1} plus call {a=2} sends a=2. The merge goes into a
        // fresh map, which leaves the shared map unchanged.
        val allHeaders = HashMap<String, String>()
        allHeaders.putAll(this.headers)
        allHeaders.putAll(headers)
        /**
         * 配置重试策略
         */
        val retryStrategy = buildMessageRetryStrategy(callback)
        // This variant fixes the proto type to "protobuf", attaches the route arguments stored by
        // start, and serializes the message itself.
        val rpcParamBuilder = RPCParam.Builder(serviceName = serverName)
            .setContext(context)
            .setFuncName(funcName)
            .setHeaders(headers = allHeaders)
            .setProtoType(type = "protobuf")
            .setRouteArgs(routeArgs = this.routeArgs)
            .setProtoData(MessageNano.toByteArray(data))
        // -1 is the "not configured" marker from buildMessageRetryStrategy, so each limit is set
        // only when the callback supplied it. A null strategy leaves both limits at the builder's
        // defaults.
        retryStrategy?.run {
            if (timeout != -1L) {
                rpcParamBuilder.setTimeout(timeout)
            }
            if (retryTimes != -1L) {
                rpcParamBuilder.setRetryTimes(retryTimes)
            }
        }

        rpcService.rpc(rpcParamBuilder.build(), object : IRPCService.IRPCSuccess {
            override fun onCallback(requestId: Long, targetId: ServiceId?, message: Message?) {
                LogUtil.d(
                    LOG_TAG,
                    "send on IRPCSuccess serverName:${serverName} ,funcName:${funcName} ,requestId:${requestId} " +
                            ",mTraceId:${message?.traceId},retryStrategy=${retryStrategy}"
                )
                try {
                    // Parses the reply into the instance returned by callback.get(). A missing
                    // body is treated as an empty array, which merges nothing and yields that
                    // instance unchanged rather than raising an error.
                    val t = MessageNano.mergeFrom(
                        callback.get(),
                        message?.body?.data ?: ByteArray(0)
                    )
                    // Success responses always carry result code 0, and any missing context, trace
                    // id, target name or headers are filled with empty values.
                    callback.onMessageSuccess(
                        ServiceResponse(
                            message?.context ?: "",
                            0,
                            message?.traceId ?: "",
                            "",
                            serviceName = targetId?.serviceName ?: "",
                            functionName = targetId?.functionName ?: "",
                            rsp = t,
                            headers = message?.headers ?: mapOf()
                        )
                    )
                } catch (e: InvalidProtocolBufferNanoException) {
                    // Only a protobuf parse error lands here, and it is reported as a parseFail
                    // result through onMessageFail. Other exceptions, including any thrown by
                    // onMessageSuccess, propagate out of this callback.
                    LogUtil.e(LOG_TAG, "unpack fail", e)
                    val msgFailResult = ServiceFailResult(
                        0,
                        0,
                        ServiceFailResult.CivilizationHolder.parseFail.code,
                        resultDesc = "Parse message fail.msg: $data",
                        reqId = requestId,
                        traceId = message?.traceId ?: ""
                    )

                    callback.onMessageFail(res = msgFailResult, error = e)
                }
            }
        }, object : IRPCService.IRPCFailed {
            override fun onCallback(requestId: Long, targetId: ServiceId?, code: Code?, message: Message?) {
                LogUtil.e(
                    LOG_TAG,
                    "send on IRPCFailed requestId: ${requestId},mTraceId:${message?.traceId}, code: ${code?.value} mDesc:${code?.desc},retryStrategy=${retryStrategy}"
                )
                // Transport failures carry the service code, or -1 when none was given. The
                // description is wrapped in a plain Exception, so the callback always receives a
                // non-null error.
                val msgFailResult = ServiceFailResult(
                    code?.value ?: -1,
                    0,
                    0,
                    resultDesc = code?.desc ?: "",
                    reqId = requestId,
                    traceId = message?.traceId ?: ""
                )
                val exception = Exception(code?.desc ?: "")
                callback.onMessageFail(res = msgFailResult, error = exception)

            }
        })

    }

    /**
     * The byte-array variant passes the payload through unchanged and leaves decoding of the reply
     * to the IUnPack object from callback.get(). Unlike the protobuf variant, it sets neither a
     * proto type nor the route arguments.
     */
    override fun <K : IUnPack> send(
        context: String,
        serverName: String,
        funcName: String,
        data: ByteArray,
        headers: Map<String, String>,
        callback: IByteArrayCallback<K>
    ) {
        val allHeaders = HashMap<String, String>()
        allHeaders.putAll(this.headers)
        allHeaders.putAll(headers)

        /**
         * 配置重试策略
         */
        val retryStrategy = buildByteArrayRetryStrategy(callback)
        val rpcParamBuilder = RPCParam.Builder(serviceName = serverName)
            .setContext(context)
            .setFuncName(funcName)
            .setHeaders(headers = allHeaders)
            .setProtoData(data)
        // Uses the same -1 convention as the other sends: each limit is applied only when the
        // callback configured it.
        retryStrategy?.run {
            if (timeout != -1L) {
                rpcParamBuilder.setTimeout(timeout)
            }
            if (retryTimes != -1L) {
                rpcParamBuilder.setRetryTimes(retryTimes)
            }
        }

        rpcService.rpc(rpcParamBuilder.build()
            , object : IRPCService.IRPCSuccess {
                override fun onCallback(requestId: Long, targetId: ServiceId?, message: Message?) {
                    LogUtil.d(
                        LOG_TAG,
                        "send on IRPCSuccess serverName:${serverName} ,funcName:${funcName} ,requestId:${requestId} " +
                                ",mTraceId:${message?.traceId},retryStrategy:${retryStrategy}"
                    )
                    // The try also wraps onMessageSuccess. An exception thrown by the callback
                    // itself is rethrown rather than reported through onMessageFail.
                    var successCalled = false
                    // successCalled is set just before the response is built. As a result, an
                    // exception from get() or unPack is reported as a parse failure, and the
                    // callback never receives both onMessageSuccess and onMessageFail for one
                    // reply.
                    try {
                        val pack = callback.get()
                        // unPack returning false also counts as a parse failure, but since nothing
                        // was thrown, a generic Exception is created for the callback.
                        if (pack.unPack(message?.body?.data ?: ByteArray(0))) {
                            successCalled = true
                            callback.onMessageSuccess(
                                ByteArrayResponse(
                                    message?.context ?: "",
                                    0,
                                    message?.traceId ?: "",
                                    "",
                                    serviceName = targetId?.serviceName ?: "",
                                    functionName = targetId?.functionName ?: "",
                                    rsp = pack,
                                    headers = message?.headers ?: mapOf()
                                )
                            )
                        } else {
                            val msgFailResult = ServiceFailResult(
                                0,
                                0,
                                ServiceFailResult.CivilizationHolder.parseFail.code,
                                resultDesc = "Parse message fail.msg: $data",
                                reqId = requestId
                            )
                            val exception = Exception("parse result is false.")
                            callback.onMessageFail(res = msgFailResult, error = exception)
                        }
                    } catch (e: Exception) {
                        if (successCalled) throw e
                        LogUtil.e(LOG_TAG, "unpack fail", e)
                        val msgFailResult = ServiceFailResult(
                            0,
                            0,
                            ServiceFailResult.CivilizationHolder.parseFail.code,
                            resultDesc = "Parse message fail.msg: $data",
                            reqId = requestId
                        )
                        callback.onMessageFail(res = msgFailResult, error = e)
                    }
                }
            }, object : IRPCService.IRPCFailed {
                override fun onCallback(
                    requestId: Long,
                    targetId: ServiceId?,
                    code: Code?,
                    message: Message?
                ) {
                    LogUtil.e(
                        LOG_TAG,
                        "send on IRPCFailed requestId: ${requestId},mTraceId:${message?.traceId}, code: ${code?.value} mDesc:${code?.desc},retryStrategy:${retryStrategy}"
                    )
                    val msgFailResult = ServiceFailResult(
                        code?.value ?: -1,
                        0,
                        0,
                        resultDesc = code?.desc ?: "",
                        reqId = requestId,
                        traceId = message?.traceId ?: ""
                    )
                    val exception = Exception(code?.desc ?: "")
                    callback.onMessageFail(res = msgFailResult, error = exception)
                }
            })
    }

    /**
     * In the data variant the caller chooses the proto type and trace id. The reply body is handed
     * over undecoded together with its proto name, so no parsing happens in this method.
     */
    override fun send(
        context: String, serverName: String, funcName: String,
        data: ByteArray, protoType: String, traceId: String, headers: MutableMap<String, String>,
        callback: IDataCallback
    ) {
        val allHeaders = HashMap<String, String>()
        allHeaders.putAll(this.headers)
        allHeaders.putAll(headers)
        /**
         * 配置重试策略
         */
        val retryStrategy = buildDataRetryStrategy(callback)
        val rpcParamBuilder =
                RPCParam.Builder(serviceName = serverName)
                        .setContext(context)
                        .setFuncName(funcName)
                        .setHeaders(headers = allHeaders)
                        .setProtoType(type = protoType)
                        .setTraceId(traceId)
                        .setProtoData(data)

        // Uses the same -1 convention as the other sends, read here from buildDataRetryStrategy.
        retryStrategy?.run {
            if (timeout != -1L) {
                rpcParamBuilder.setTimeout(timeout)
            }
            if (retryTimes != -1L) {
                rpcParamBuilder.setRetryTimes(retryTimes)
            }
        }

        rpcService.rpc(rpcParamBuilder.build(), object : IRPCService.IRPCSuccess {
            override fun onCallback(requestId: Long, targetId: ServiceId?, message: Message?) {
                LogUtil.d(LOG_TAG,"send on IRPCSuccess serverName:${serverName} ,funcName:${funcName} ,requestId:${requestId} "+",mTraceId:${message?.traceId},"
                + "retryStrategy:${retryStrategy}")
                try {
                    // DataResponse is built positionally from the context, code 0, an empty
                    // string, the target service and function, the body bytes, the body proto, the
                    // trace id and the headers. Each missing value is replaced by an empty value.
                    callback.onMessageSuccess(
                        DataResponse(
                            message?.context ?: "",
                            0,
                            "",
                            targetId?.serviceName ?: "",
                            targetId?.functionName ?: "",
                            message?.body?.data ?: ByteArray(0),
                            message?.body?.proto ?: "",
                            message?.traceId ?: "",
                            message?.headers ?: mapOf())
                    )
                } catch (e: InvalidProtocolBufferNanoException) {
                    LogUtil.e(LOG_TAG, "unpack fail", e)
                    val msgFailResult = ServiceFailResult(
                        0,
                        0,
                        ServiceFailResult.CivilizationHolder.parseFail.code,
                        resultDesc = "Parse message fail.msg: $data",
                        reqId = requestId
                    )

                    callback.onMessageFail(res = msgFailResult, error = e)

                }
            }
        }, object : IRPCService.IRPCFailed {
            override fun onCallback(requestId: Long,  targetId: ServiceId?, code: Code?, message: Message?) {
                LogUtil.e(
                    LOG_TAG,
                    "send on IRPCFailed requestId: ${requestId},mTraceId:${message?.traceId}," +
                            " code: ${code?.value} mDesc:${code?.desc},retryStrategy:${retryStrategy}" )
                // Transport failures here follow the other sends: the code falls back to -1 and
                // the description becomes the exception message.
                val msgFailResult = ServiceFailResult(
                    code?.value ?: -1,
                    0,
                    0,
                    resultDesc = code?.desc ?: "",
                    reqId = requestId,
                    traceId = message?.traceId?:""
                )
                val exception = Exception(code?.desc ?: "")
                callback.onMessageFail(res = msgFailResult, error = exception)
            }
        })
    }


    override fun bind(userId: Long, platform: Int, data: (Long) -> ByteArray, callback: IBindCallback) {
        LogUtil.i(LOG_TAG, "bind $userId $platform $data $callback ")
    }

    /**
     * Returns the value last stored by either state handler and does not query rpcService.
     */
    override fun getConnectStatus(): ConnectStatus {
        return this.connectStatus
    }

    /**
     * The listener registered in start forwards onKickoff to the callback stored here. If none is
     * set, a kick-off is only logged.
     */
    override fun setKickByService(callback: IBindCallback) {
        this.bindCallback = callback
    }
    override fun unbind(callback: IUnbindCallback) {
        LogUtil.i(LOG_TAG, "unbind $callback")
    }

    /**
     * 保存请求头和路由参数，同步当前状态，并注册状态与消息监听
     */
    override fun start(
        uid: Long, ticket: String, tinyId: String, platform: Int,
        headersExt: Map<String, String>, routeArgsExt: Map<String, String>,
        sequenceId: Int
    ) {
        LogUtil.i(
            LOG_TAG,
            "start $uid $ticket $tinyId $platform $headersExt $routeArgsExt"
        )
        // Headers and route arguments are replaced wholesale, not merged, so keys from an earlier
        // start call are dropped.
        this.headers.run {
            this.clear()
            this.putAll(headersExt)
        }
        this.routeArgs.run {
            this.clear()
            this.putAll(routeArgsExt)
        }
        // The current state and then the current connection state are pushed through the handlers
        // right away. This keeps connectStatus in line with rpcService even if no change event
        // arrives later. The connection state runs second, so it wins when the two map to
        // different statuses.
        rpcService.state?.run { handleStateChanged(this) }
        //获取连接状态
        rpcService.connectionState?.run { handleConnectionChanged(this) }
        // compareAndSet lets only the first start register listeners. Later calls still refresh
        // the headers, route arguments and status, but add no duplicate listeners that would post
        // every event twice.
        if (listenersAdded.compareAndSet(false, true)) rpcService.run {
            addEventListener(object : IRPCService.EventListener {
                //连接状态变更回调
                override fun onConnectionChanged(connState: IRPCService.ConnectionState?) {
                    LogUtil.i(
                        LOG_TAG,
                        "onConnectionChanged connState:${connState?.name},${connState?.ordinal}"
                    )
                    connState?.run { handleConnectionChanged(this) }

                }

                override fun onKickoff(code: Int, reason: String?, sequence: Long) {
                    LogUtil.i(LOG_TAG, "onKickoff $code $reason $sequence")
                    // Passes the kick-off on as (sequence, code, reason), with a null reason
                    // turned into an empty string.
                    bindCallback?.onKickOut(sequence, code, reason ?: "")
                }

                //注册状态变更回调
                override fun onStateChanged(fromState: IRPCService.State?, toState: IRPCService.State?) {
                    LogUtil.i(LOG_TAG,
                        "onStateChanged fromState: ${fromState?.name},${fromState?.ordinal} $toState:${toState?.name},${toState?.ordinal}"
                    )
                    toState?.run { handleStateChanged(this) }
                }

                override fun onTokenEvent(sequence: Long, resultCode: Int, resultDesc: String?) {
                    LogUtil.i(LOG_TAG, "onTokenEvent $sequence $resultCode $resultDesc")
                }
            })

            addMessageListener(object : IRPCService.MessageListener {
                // A unicast push is posted as a PushMessage, with empty names and an empty byte
                // array in place of missing values.
                override fun onRecv(id: ServiceId?, message: Message?) {
                    val pushMessage = PushMessage(
                        0L,
                        serverName = id?.serviceName ?: "",
                        funcName = id?.functionName ?: "",
                        data = message?.body?.data ?: byteArrayOf()
                    )
                    Sly.post(pushMessage)
                    LogUtil.i(LOG_TAG, "sent unicast $pushMessage $id")
                }

                // A string-group broadcast becomes a ServiceStrGroupEvent whose group is the
                // broadcast type, or empty when that type is null.
                override fun onRecv(id: ServiceId?, broadcastType: String?, message: Message?) {
                    val event = ServiceStrGroupEvent(
                        module = id?.serviceName ?: "",
                        command = id?.functionName ?: "",
                        payload = message?.body?.data ?: byteArrayOf(),
                        group = broadcastType ?: ""
                    )
                    Sly.post(event)
                    LogUtil.i(LOG_TAG, "sent broadcast $event $id $broadcastType")
                }

                // A numeric-group broadcast copies the group's type and id into a BroadcastEvent,
                // using 0 for both when the group is null.
                override fun onRecv(id: ServiceId?, group: DigitGroup?, message: Message?) {
                    val event = BroadcastEvent(
                        0L,
                        serialGroupType = group?.type ?: 0,
                        serialGroup = group?.id ?: 0,
                        serverName = id?.serviceName ?: "",
                        funcName = id?.functionName ?: "",
                        data = message?.body?.data ?: byteArrayOf()
                    )
                    Sly.post(event)
                    LogUtil.i(LOG_TAG, "sent broadcast $event $id $group")
                }
            })
        }
    }

    /*

    记录流程:
    定义这个subscribeBroadcast；
    步骤:
    1.找到这个服务订阅的自定义类型对象；
    2.将这个订阅的类型转换成DigitGroup的对象
    3.调用rpcService的subscribeDigitGroups，



     */
    override fun subscribeBroadcast(serialGroupTypeList: ArrayList<DigitGroupInfo>,
                                    callback: ISubscribeGroupTypeCallback) {

        // Each DigitGroupInfo maps one-to-one onto a DigitGroup with the same id and type, and the
        // list keeps the caller's order.
        val groupList = ArrayList<DigitGroup>()
        serialGroupTypeList.forEach {
            LogUtil.i(LOG_TAG, "subscribeBroadcast ${it.type} ${it.id}")
            //这里直接把自定义的对象转换成DigitGroup对象了；
            groupList.add(DigitGroup(id = it.id, type = it.type))
        }
        //这是订阅；
        rpcService.subscribeDigitGroups(groupList, object : IRPCService.ISubSuccess {

            override fun onCallback(sequence: Long, traceId: String?) {
                LogUtil.i(LOG_TAG,"subscribeBroadcast ISubSuccess requestId:${sequence},traceId:${traceId}")
                // Success is reported as an empty string and 0, whatever sequence and trace id
                // came back.
                callback.onSuccess("", 0)
            }

        }, object : IRPCService.ISubFailed {

            override fun onCallback(requestId: Long, code: Code?, traceId: String) {
                LogUtil.e(
                    LOG_TAG,"subscribeBroadcast fail requestId:${requestId}" +
                            ",traceId:${traceId}, resultCode:${code?.value}, " +
                            "resultDesc:${code?.desc}"
                )

                // Unlike the send failures, a missing code becomes 0 here instead of -1.
                val msgFailResult = ServiceFailResult(
                    code?.value ?: 0,
                    0,
                    0,
                    resultDesc = code?.desc ?: "",
                    reqId = requestId,
                    traceId = traceId
                )
                callback.onFail(result = msgFailResult, error = Exception(code?.desc ?: ""))
            }

        })
    }


    override fun unsubscribeBroadcast(serialGroupTypeList: ArrayList<DigitGroupInfo>,
                                      callback: ISubscribeGroupTypeCallback) {

        // Uses the same one-to-one conversion as subscribeBroadcast, sent to the unsubscribe call
        // instead.
        val groupList = ArrayList<DigitGroup>()
        serialGroupTypeList.forEach {
            LogUtil.i(LOG_TAG, "unsubscribeBroadcast ${it.type} ${it.id}")
            groupList.add(DigitGroup(id = it.id, type = it.type))
        }

        rpcService.unsubscribeDigitGroups(groupList, object : IRPCService.ISubSuccess {

            override fun onCallback(sequence: Long, traceId: String?) {
                LogUtil.i(LOG_TAG,"unsubscribeBroadcast ISubSuccess requestId:${sequence},traceId:${traceId}")
                // Reports success the same way as subscribeBroadcast, as an empty string and 0.
                callback.onSuccess("", 0)
            }

        }, object : IRPCService.ISubFailed {
            override fun onCallback(requestId: Long, code: Code?, traceId: String) {
                LogUtil.e(
                    LOG_TAG,
                    "unsubscribeBroadcast fail requestId:${requestId}" +
                            ",traceId:${traceId}" +
                            ", resultCode:${code?.value}," +
                            "resultDesc:${code?.desc}"
                )
                // A missing code again becomes 0, and the trace id from rpcService is passed
                // through unchanged.
                val msgFailResult = ServiceFailResult(
                    code?.value ?: 0,
                    0,
                    0,
                    resultDesc = code?.desc ?: ""
                    , reqId = requestId
                    , traceId = traceId
                )
                callback.onFail(result = msgFailResult, error = Exception(code?.desc ?: ""))
            }

        })
    }

    /**
     * 订阅广播
     */
    override fun subscribeStrBroadcast(broadcastList: Set<String>, callback: ISubscribeGroupTypeCallback) {
        LogUtil.i(LOG_TAG, "subscribeStrBroadcast $broadcastList")

        // The set is converted to a list for rpcService, so the request carries no duplicate names
        // and follows the set's iteration order.
        rpcService.subscribeStrGroups(broadcastList.toList(), object : IRPCService.ISubSuccess {

            override fun onCallback(sequence: Long, traceId: String?) {
                LogUtil.i(LOG_TAG,"subscribeStrBroadcast ISubSuccess requestId:${sequence},traceId:${traceId}")
                callback.onSuccess("", 0)
            }

        }, object : IRPCService.ISubFailed {
            override fun onCallback(requestId: Long, code: Code?, traceId: String) {
                LogUtil.e(
                    LOG_TAG,
                    "subscribeBroadcast fail requestId:${requestId}" +
                            ",traceId:${traceId}" +
                            ",resultCode:${code?.value}," +
                            "resultDesc:${code?.desc}"
                )
                // As with the numeric subscriptions, a missing code falls back to 0.
                val msgFailResult = ServiceFailResult(
                    code?.value ?: 0,
                    0,
                    0,
                    resultDesc = code?.desc ?: ""
                    , reqId = requestId
                    , traceId = traceId
                )
                callback.onFail(result = msgFailResult, error = Exception(code?.desc ?: ""))
            }

        })
    }

    override fun unSubscribeStrBroadcast(broadcastList: Set<String>, callback: ISubscribeGroupTypeCallback) {
        LogUtil.i(LOG_TAG, "unSubscribeStrBroadcast $broadcastList")

        // Mirrors subscribeStrBroadcast, including the set-to-list conversion and the success
        // values "" and 0.
        rpcService.unsubscribeStrGroups(broadcastList.toList(), object : IRPCService.ISubSuccess {

            override fun onCallback(sequence: Long, traceId: String?) {
                LogUtil.i(LOG_TAG,"unSubscribeStrBroadcast ISubSuccess requestId:${sequence},traceId:${traceId}")
                callback.onSuccess("", 0)
            }

        }, object : IRPCService.ISubFailed {
            override fun onCallback(requestId: Long, code: Code?, traceId: String) {
                LogUtil.e(
                    LOG_TAG,
                    "unSubscribeStrBroadcast fail requestId:$requestId" +
                            ",traceId:$traceId" +
                            ",resultCode:${code?.value}," +
                            "resultDesc:${code?.desc}， "
                )
                // Follows the same failure mapping as the other subscription calls: the code falls
                // back to 0 and the description becomes the exception message.
                val msgFailResult = ServiceFailResult(
                    code?.value ?: 0,
                    0,
                    0,
                    resultDesc = code?.desc ?: ""
                    , reqId = requestId
                    , traceId = traceId
                )
                callback.onFail(result = msgFailResult, error = Exception(code?.desc ?: ""))
            }

        })
    }

    /**
     * Shared headers are written only by start and copied into the merged headers of every send.
     */
    private val headers = ConcurrentHashMap<String, String>()
    /**
     * Route arguments are written only by start and attached only by the protobuf send.
     */
    private val routeArgs = ConcurrentHashMap<String, String>()
    /**
     * Set once by the first start, so the event and message listeners are added a single time for
     * the life of this object.
     */
    private val listenersAdded = AtomicBoolean(false)

    //关于消息重试的数据结构，
    class RetryStrategy(timeOut:Long, retryTimes:Long){

        // Request timeout passed to the RPC builder, where -1 means the callback did not configure
        // it and the default stays.
        val timeout: Long = timeOut

        // Number of entries in the callback's retry list, where -1 means unset; the entries' own
        // values are not used.
        val retryTimes:Long = retryTimes

        // Two strategies are equal when both the timeout and the retry count match, whatever
        // instance they came from.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RetryStrategy) return false

            if (this.timeout != other.timeout) return false
            if (this.retryTimes != other.retryTimes) return false
            return true
        }

        // Combines both fields as 31 * timeout hash + retryTimes hash, so equal strategies produce
        // equal hashes, as equals requires.
        override fun hashCode(): Int {
            var result = timeout.hashCode()
            result = 31 * result + retryTimes.hashCode()
            return result
        }

        // Appears in every send log line, for example "timeOut =5000,retryTimes=3" for a 5000
        // timeout and a three-entry list.
        override fun toString(): String {
            return "timeOut =$timeout,retryTimes=$retryTimes"
        }
    }

    companion object {
        /**
         * Tag used for every log line this class writes.
         */
        private const val LOG_TAG = "RpcServiceImpl"
    }

}
