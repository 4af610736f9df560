/*
 * Each config() call makes a fresh builder whose fields stay null until set, and apply() copies
 * only the non-null ones into this object's volatile fields, so a later config changes just what
 * it names. A send reads the channel once and, when none is set yet, fails the callback at once
 * instead of queuing the request. The unicast message class exposes its three fields under many
 * alias getters, and the aliases of one field all return the same value.
 */
package tv.athena.service.api

import android.util.Log
import com.google.protobuf.nano.MessageNano
import model.DigitGroupInfo
import tv.athena.core.sly.SlyMessage
import tv.athena.service.api.hide.IService

/**
 * The service layer: keeps the settings given through [config] and sends every request over the
 * channel ([IService]) set there. The channel is started with the default headers and route args
 * when a config carrying it is applied.
 */
object Svc : ISvcService {
    private const val TAG = "Svc"

    /**
     * A message the server pushed to this user (unicast): function [funcName] of server
     * [serverName], with the payload [data]. Posted on the Sly bus. Callers also read the server
     * as [service], [serviceName], [sender], [bizName] or [subType], the function as [type],
     * [method], [name], [funName] or [functionName], the payload as [payload].
     */
    class ServiceSimpleProtocolInfo(
        val timestamp: Long,
        val serverName: String = "",
        val funcName: String = "",
        val data: ByteArray = byteArrayOf()
    ) : SlyMessage {
        /**
         * Takes the uid last but passes it first, so it is stored as timestamp and uid returns
         * that same value.
         */
        constructor(service: String, type: String, payload: ByteArray, uid: Long) : this(uid, service, type, payload)

        val uid: Long get() = timestamp
        val service: String get() = serverName
        val serviceName: String get() = serverName
        val sender: String get() = serverName
        val bizName: String get() = serverName
        val subType: String get() = serverName
        val type: String get() = funcName
        val method: String get() = funcName
        val name: String get() = funcName
        val funName: String get() = funcName
        val functionName: String get() = funcName
        val payload: ByteArray get() = data
        val module: String get() = serverName
        val command: String get() = funcName

        override fun toString(): String = "Unicast($serverName/$funcName, ${data.size} bytes)"
    }

    /**
     * Null until a config carrying a channel is applied; send copies it to a local, so one call
     * uses one channel throughout.
     */
    @Volatile
    private var service: IService? = null

    @Volatile
    var appId: Long = 0L
        private set

    @Volatile
    var sCode: Int = 0
        private set

    @Volatile
    var serverIp: String = ""
        private set

    @Volatile
    var serverPort: Int = 0
        private set

    /**
     * Unset fields are null so commit can keep the current values; the maps are copied when set,
     * so later edits to the caller's map do not reach the channel.
     */
    private class Config : ISvcConfig {
        var appId: Long? = null
        var serverIp: String? = null
        var serverPort: Int? = null
        var headers: Map<String, String> = emptyMap()
        var routeArgs: Map<String, String> = emptyMap()
        var sCode: Int? = null
        var service: IService? = null

        override fun setAppId(appId: Long) = apply { this.appId = appId }
        override fun setServerIp(ip: String) = apply { serverIp = ip }
        override fun setServerPort(port: Int) = apply { serverPort = port }
        override fun setDefaultHeaders(headers: Map<String, String>) = apply { this.headers = HashMap(headers) }
        override fun setDefaultRouteArgs(routeArgs: Map<String, String>) = apply { this.routeArgs = HashMap(routeArgs) }
        override fun setSCode(sCode: Int) = apply { this.sCode = sCode }
        override fun setIService(service: IService) = apply { this.service = service }
        /**
         * Applying the same config twice commits twice, and with a channel set that calls start
         * again.
         */
        override fun apply() = commit(this)
    }

    /**
     * The scalar settings are written before the channel is stored, so the start log already shows
     * the new appId and sCode; for example setAppId(5).apply() changes appId alone and leaves the
     * channel as it was.
     */
    private fun commit(config: Config) {
        config.appId?.let { appId = it }
        config.serverIp?.let { serverIp = it }
        config.serverPort?.let { serverPort = it }
        config.sCode?.let { sCode = it }
        config.service?.let {
            Log.i(TAG, "start channel appId=$appId sCode=$sCode headers=${config.headers}")
            service = it
            it.start(0L, "", "", 0, config.headers, config.routeArgs, 0)
        }
    }

    override fun config(): ISvcConfig = Config()

    fun getIService(): IService? = service

    /**
     * Reports INIT, not UNKNOWN, while no channel is set.
     */
    override fun getConnectStatus(): ConnectStatus = service?.getConnectStatus() ?: ConnectStatus.INIT

    override fun <T : MessageNano> send(
        context: String,
        serverName: String,
        funcName: String,
        data: MessageNano,
        headers: Map<String, String>,
        callback: IMessageCallback<T>
    ) {
        val channel = service
        if (channel == null) {
            Log.w(TAG, "send $serverName/$funcName before the channel is set")
            // The not-ready failure carries resultCode -1, srvCode 0, sdkCode -3 and no exception,
            // and it reaches the callback synchronously on the caller's thread.
            callback.onMessageFail(
                ServiceFailResult(
                    -1, 0, ServiceFailResult.CivilizationHolder.notReady.code,
                    resultDesc = "service not ready"
                ), null
            )
            return
        }
        channel.send(context, serverName, funcName, data, headers, callback)
    }

    override fun subscribeBroadcast(groups: ArrayList<DigitGroupInfo>, callback: ISubscribeGroupTypeCallback) {
        // With no channel the call is dropped and the callback is never invoked.
        service?.subscribeBroadcast(groups, callback)
    }

    override fun unsubscribeBroadcast(groups: ArrayList<DigitGroupInfo>, callback: ISubscribeGroupTypeCallback) {
        service?.unsubscribeBroadcast(groups, callback)
    }
}
