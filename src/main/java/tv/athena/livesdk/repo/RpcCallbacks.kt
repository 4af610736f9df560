package tv.athena.livesdk.repo

import com.google.protobuf.nano.MessageNano
import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect.InviteInterconnectResp
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect.ReplyInviteInterconnectResp
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/*
 * The callbacks LiveSdkRepo hands to the RPC channel: the response body is decoded into the message
 * type the caller's callback (or continuation) names, and a failure passes the channel's code on.
 */

/** Decodes the response into T and passes it to callback; a body that does not decode is reported as -8888. */
@Suppress("FunctionName")
internal inline fun <reified T : MessageNano> RpcSuccessCallback(
    tag: String, scope: String, functionName: String, startTime: Long, callback: ILiveCallback<T>?
): IRPCService.IRPCSuccess = RpcSuccess(tag, scope, functionName, startTime, T::class.java, callback)

/**
 * As RpcSuccessCallback; the request's context values (cancel or accept, sid, type) are logged with the
 * response and, as the suspend forms of LiveSdkRepo do, start or stop the connect heartbeat on a successful one.
 */
@Suppress("FunctionName")
internal inline fun <reified T : MessageNano> RpcSuccessWithContextCallback(
    tag: String, scope: String, functionName: String, startTime: Long, callback: ILiveCallback<T>?,
    vararg context: Any?
): IRPCService.IRPCSuccess =
    RpcSuccess(tag, scope, functionName, startTime, T::class.java, callback, context)

internal class RpcSuccess<T : MessageNano>(
    private val tag: String,
    private val scope: String,
    private val functionName: String,
    private val startTime: Long,
    private val type: Class<T>,
    private val callback: ILiveCallback<T>?,
    private val context: Array<out Any?> = emptyArray()
) : IRPCService.IRPCSuccess {
    override fun onCallback(requestId: Long, id: ServiceId?, message: Message?) {
        val rsp = try {
            type.newInstance().parseMessage(message!!)
        } catch (e: Exception) {
            LiveSdk.logger.info(tag, "rsp parse fail $scope $functionName $startTime $e")
            callback?.onDataNotAvailable(-8888, "parse fai $e")
            return
        }
        LiveSdk.logger.info(tag, "rsp $scope $functionName $startTime ${context.joinToString()} $rsp")
        val yes = context.getOrNull(0) == true
        val sid = context.getOrNull(1).toString()
        val type = context.getOrNull(2) as? Int ?: 0
        when {
            // A successful cancel stops the connect heartbeat, a successful invite starts it.
            rsp is InviteInterconnectResp && rsp.base?.code == 0 ->
                if (yes) HeartBeatRepo.stopConnectHeartbeat() else HeartBeatRepo.startConnectHeartbeat(sid, type, 0L)
            // Only an accepted reply starts it.
            rsp is ReplyInviteInterconnectResp && rsp.base?.code == 0 && yes ->
                HeartBeatRepo.startConnectHeartbeat(sid, type, 0L)
        }
        callback?.onDataLoaded(rsp)
    }
}

/** Passes the channel's failure code and description to callback. */
internal class RpcFailureCallback(
    private val tag: String,
    private val scope: String,
    private val functionName: String,
    private val startTime: Long,
    private val callback: ILiveCallback<*>?
) : IRPCService.IRPCFailed {
    override fun onCallback(requestId: Long, id: ServiceId?, code: Code, message: Message?) {
        LiveSdk.logger.info(tag, "rsp fail $scope $functionName $startTime $code")
        callback?.onDataNotAvailable(code.value, code.desc)
    }
}

/** Decodes the response into T and resumes the request's continuation with it. */
@Suppress("FunctionName")
internal inline fun <reified T : MessageNano> ContinuationSuccessCallback(
    tag: String, scope: String, functionName: String, startTime: Long, callback: ILiveCallback<T>?,
    continuation: CancellableContinuation<Pair<T?, Code?>>,
    failContinuation: CancellableContinuation<Pair<T?, Code?>>
): IRPCService.IRPCSuccess = IRPCService.IRPCSuccess { _, _, message ->
    val rsp = try {
        T::class.java.newInstance().parseMessage(message!!)
    } catch (e: Exception) {
        LiveSdk.logger.info(tag, "rsp parse fail $scope $functionName $startTime $e")
        if (failContinuation.isActive) failContinuation.resume(Pair(null, Code("parse fai $e", -8888)))
        callback?.onDataNotAvailable(-8888, "parse fai $e")
        return@IRPCSuccess
    }
    LiveSdk.logger.info(tag, "rsp $scope $functionName $startTime $rsp")
    if (continuation.isActive) continuation.resume(Pair(rsp, null))
    callback?.onDataLoaded(rsp)
}

/** Resumes the request's continuation with the channel's failure code. */
internal class StreamConfigFailCallback<T>(
    private val tag: String,
    private val scope: String,
    private val functionName: String,
    private val startTime: Long,
    private val callback: ILiveCallback<*>?,
    private val continuation: CancellableContinuation<Pair<T?, Code?>>
) : IRPCService.IRPCFailed {
    override fun onCallback(requestId: Long, id: ServiceId?, code: Code, message: Message?) {
        LiveSdk.logger.info(tag, "rsp fail $scope $functionName $startTime $code")
        if (continuation.isActive) continuation.resume(Pair(null, code))
        callback?.onDataNotAvailable(code.value, code.desc)
    }
}

/** Decodes message into the given empty response. */
@Throws(com.google.protobuf.nano.InvalidProtocolBufferNanoException::class)
fun <T : MessageNano> parseMessage(empty: T, message: Message): T = empty.parseMessage(message)
