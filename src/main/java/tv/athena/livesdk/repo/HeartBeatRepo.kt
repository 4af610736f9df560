/*
 * Keeps up to three independent periodic heartbeats (stream, channel and interconnect), each a
 * coroutine on the IO dispatcher that sends one RPC, waits the delay that send returns, and
 * repeats until cancelled. The loops read the shared fields on every beat, so a value written by
 * any start or update call is used from the next beat on. A start call refuses to launch a second
 * loop while its job is active; stop cancels the job and clears it. The restart helpers stop and
 * start an active loop so new state is sent at once instead of after the pending delay. Successful
 * interconnect replies are published on eventFlow.
 */
package tv.athena.livesdk.repo

import com.google.protobuf.nano.MessageNano
import com.irpcservice.IRPCService
import com.irpcservice.RPCParam
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientHeartbeat
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientStreammanageSimply
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import log.LogUtil
import tv.athena.live.IFaceDetectCallback
import tv.athena.livesdk.LiveSdk

object HeartBeatRepo {
    /**
     * Each job field holds its running loop; null or inactive means that heartbeat is off, which
     * is what every start and restart check.
     */
    private var streamJob: Job? = null
    private var channelJob: Job? = null
    private var connectJob: Job? = null

    /**
     * Volatile because it is written by callers and read inside the interconnect loop on an IO
     * thread; stopConnectHeartbeat resets it to 0 by default.
     */
    @Volatile
    private var connectId = 0L

    /**
     * Shared by all three loops, so the last start call wins, and starting the channel heartbeat
     * with another sid also changes what the stream and interconnect loops send.
     */
    private var sid: String = ""

    /**
     * Shared by the stream and interconnect loops; either start call overwrites it.
     */
    var liveBzType: Int = 0

    private var streamAppid: String = ""

    private var streamUid: String = ""

    /**
     * Written only through updateBackground; the channel and interconnect beats send its negation
     * as their background flag.
     */
    var isForeground: Boolean = true
        private set

    var extend: String = ""
        private set

    /**
     * Nothing here reassigns it, so the stream loop always waits 10000 ms between beats, whatever
     * the reply.
     */
    private var interval = 10 * 1000L   //心跳间隔

    /**
     * Emissions run in LiveSdk.sdkScope, so a slow collector delays that launched coroutine and
     * not the RPC callback.
     */
    private val _eventFlow = MutableSharedFlow<Int>()

    val eventFlow: SharedFlow<Int> = _eventFlow

    /**
     * Queried on every channel and interconnect beat; while null the reported count is 0.
     */
    var faceDetectCallback: IFaceDetectCallback? = null

    /**
     * Also clears connectId, since stopConnectHeartbeat is called with its default argument.
     */
    fun stopAll() {
        stopStreamHeartbeat()
        stopConnectHeartbeat()
        stopChannelHeartbeat()
    }

    fun stopStreamHeartbeat() {
        LiveSdk.infoF("HeartBeatRepo", "stopHeartbeat, active: ${streamJob?.isActive}")
        // The job is cancelled only if still active, but the field is cleared either way so a
        // later start launches a fresh loop.
        streamJob?.takeIf { it.isActive }?.cancel()
        streamJob = null
    }

    /**
     * Only the channel and interconnect loops send these values, so only they are restarted, and
     * only if already running; the stream loop is left alone.
     */
    fun updateBackground(isForeground: Boolean, extend: String) {
        this@HeartBeatRepo.isForeground = isForeground
        this@HeartBeatRepo.extend = extend
        if (channelJob?.isActive == true) {
            restartChannelHeartbeat()
        }
        if (connectJob?.isActive == true) {
            restartConnectHeartbeat()
        }
    }

    /**
     * The fields are stored before the active check, so a call that returns false while the loop
     * runs still changes what the next beat sends.
     */
    fun startStreamHeartbeat(sid: String, liveBzType: Int, streamAppid: String, streamUid: String): Boolean {
        LiveSdk.infoF("HeartBeatRepo", "startHeartbeat, sid: $sid")
        this.sid = sid
        this.liveBzType = liveBzType
        this.streamAppid = streamAppid
        this.streamUid = streamUid
        if (streamJob?.isActive == true) {
            //心跳已开启
            LogUtil.errorMessage("HeartBeatRepo", "Heartbeat has already started.")
            return false
        }
        streamJob = GlobalScope.launch(Dispatchers.IO) {
            // Runs until the job is cancelled, which interrupts either the pending delay or the
            // suspended RPC wait.
            while (true) {
                val time = sendStreamHeartbeat(this@HeartBeatRepo.sid, this@HeartBeatRepo.liveBzType, this@HeartBeatRepo.streamAppid, this@HeartBeatRepo.streamUid)
                delay(time)
            }
        }
        return true
    }

    /**
     * Sends two stream entries that differ only in reqType (1 and 2) and always yields interval,
     * whether the reply parses, fails to parse or the RPC fails. When getRpcService() returns null
     * no callback runs, so the coroutine stays suspended until its job is cancelled.
     */
    suspend fun sendStreamHeartbeat(sid: String, liveBzType: Int, streamAppid: String, streamUid: String) = suspendCancellableCoroutine<Long> {
        val proto = Lpfm2ClientStreammanageSimply.lpfm2StreamManageSimplyInfo().apply {
            appId = streamAppid
            streamId = streamUid
            liveRid = sid
            reqType = 1
        }

        val upProto = Lpfm2ClientStreammanageSimply.lpfm2StreamManageSimplyInfo().apply {
            appId = streamAppid
            streamId = streamUid
            liveRid = sid
            reqType = 2
        }
        val req = Lpfm2ClientStreammanageSimply.startStreamReq().apply {
            liveId = sid
            bzType = liveBzType
            streams = arrayOf(proto, upProto)
        }
        val header = LiveSdkRepo.buildHeaders(sid)
        val param = RPCParam.Builder("lpfm2StreamManageSimply")
            .setContext(LiveSdkRepo.getContext())
            .setFuncName("startStream")
            .setHeaders(header).setProtoData(MessageNano.toByteArray(req))
            .setRetryTimes(2).setTimeout(30 * 1000L) //超时时间为30秒
            .build()
        val before = System.currentTimeMillis()
        LiveSdk.infoF("HeartBeatRepo", "req lpfm2StreamManageSimply startStream $before $req")
        LiveSdkRepo.getRpcService()?.rpc(
            param,
            IRPCService.IRPCSuccess { l, id, message ->
                try {
                    // The same normalization appears in all three senders: a non-blank showMessage
                    // replaces message, and code 100 with a non-zero subCode is replaced by
                    // subCode and subMessage, so code 100 with subCode 7 is logged as code 7.
                    val resp = parseMessage(Lpfm2ClientStreammanageSimply.startStreamResp(), message)
                    val baseResp = resp.baseResp
                    if (!baseResp.showMessage.isBlank()) {
                        baseResp.message = baseResp.showMessage
                    }
                    if (baseResp.code == 100 && baseResp.subCode != 0) {
                        baseResp.code = baseResp.subCode
                        baseResp.message = baseResp.subMessage
                    }
                    LiveSdk.infoF("HeartBeatRepo", "rsp lpfm2StreamManageSimply startStream $before $resp")
                    // The result here only reaches the log; the delay does not depend on it.
                    it.resume(interval)
                } catch (e: Exception) {
                    LiveSdk.infoF("HeartBeatRepo", "rsp parse fail lpfm2StreamManageSimply startStream $before $e")
                    it.resume(interval)
                }
            },
            IRPCService.IRPCFailed { l, id, code, message ->
                LiveSdk.infoF("HeartBeatRepo", "rsp fail lpfm2StreamManageSimply startStream $before $code")
                it.resume(interval)
            }
        )
    }

    fun startChannelHeartbeat(sid: String): Boolean {
        LiveSdk.infoF("HeartBeatRepo", "startChannelHeartbeat, sid: $sid")
        this.sid = sid
        if (channelJob?.isActive == true) {
            //心跳已开启
            LogUtil.errorMessage("HeartBeatRepo", "channelHeartbeatJob has already started.")
            return false
        }
        channelJob = GlobalScope.launch(Dispatchers.IO) {
            while (true) {
                val time = sendChannelHeartbeat(this@HeartBeatRepo.sid, !this@HeartBeatRepo.isForeground, this@HeartBeatRepo.extend)
                delay(time)
            }
        }
        return true
    }

    /**
     * The returned delay depends on the outcome: on code 0 the server interval in seconds,
     * otherwise 30 s, and 3 s when parsing or the RPC fails.
     */
    suspend fun sendChannelHeartbeat(sid: String, inBackground: Boolean, extend: String) = suspendCancellableCoroutine<Long> {
        val req = Lpfm2ClientHeartbeat.clientHeartbeatReq().apply {
            lpfm2InfoSid = sid
            isInBackground = inBackground
            this.extend = extend
            faceDetect = getFaceCountJson()
        }
        val header = LiveSdkRepo.buildHeaders(sid)
        val param = RPCParam.Builder("lpfm2Heartbeat")
            .setContext(LiveSdkRepo.getContext())
            .setFuncName("channelHeartbeat")
            .setHeaders(header).setProtoData(MessageNano.toByteArray(req))
            .setRetryTimes(2).setTimeout(30 * 1000L) //超时时间为30秒
            .build()
        val before = System.currentTimeMillis()
        LiveSdk.infoF("HeartBeatRepo", "req lpfm2Heartbeat channelHeartbeat $before $req")
        LiveSdkRepo.getRpcService()?.rpc(
            param,
            IRPCService.IRPCSuccess { l, id, message ->
                try {
                    val resp = parseMessage(Lpfm2ClientHeartbeat.clientHeartbeatResp(), message)
                    val baseResp = resp.baseResp
                    if (!baseResp.showMessage.isBlank()) {
                        baseResp.message = baseResp.showMessage
                    }
                    // This runs before the success check, so code 100 with subCode 0 stays 100 and
                    // takes the 30 s path.
                    if (baseResp.code == 100 && baseResp.subCode != 0) {
                        baseResp.code = baseResp.subCode
                        baseResp.message = baseResp.subMessage
                    }
                    LiveSdk.infoF("HeartBeatRepo", "rsp lpfm2Heartbeat channelHeartbeat $before $resp")
                    if (resp.baseResp.code == 0) {
                        LiveSdk.infoF("HeartBeatRepo", "sendChannelHeartbeat success, next in ${resp.interval} seconds")
                        // Converts seconds to milliseconds, e.g. interval 15 gives a 15000 ms
                        // delay; an interval of 0 makes the loop send again without waiting.
                        it.resume(resp.interval * 1000L)
                    } else {
                        LiveSdk.infoF("HeartBeatRepo", "sendChannelHeartbeat fail , ${resp.baseResp}")
                        it.resume(30 * 1000L)
                    }
                } catch (e: Exception) {
                    LiveSdk.infoF("HeartBeatRepo", "rsp parse fail lpfm2Heartbeat channelHeartbeat $before $e")
                    it.resume(3 * 1000L)
                }
            },
            IRPCService.IRPCFailed { l, id, code, message ->
                LiveSdk.infoF("HeartBeatRepo", "rsp fail lpfm2Heartbeat channelHeartbeat $before $code")
                it.resume(3 * 1000L)
            }
        )
    }

    /**
     * If the interconnect loop is not running the id is only stored and is used by the next start.
     */
    fun updateConnectId(connectId: Long) {
        this@HeartBeatRepo.connectId = connectId
        restartConnectHeartbeat()
    }

    fun restartConnectHeartbeat() {
        if (connectJob?.isActive == true) {
            // Passes false so the stored connectId survives the restart and the new loop sends the
            // same id.
            stopConnectHeartbeat(false)
            startConnectHeartbeat(sid, liveBzType, connectId)
        }
    }

    /**
     * With the default true the id resets to 0, so a later start without updateConnectId sends 0.
     */
    fun stopConnectHeartbeat(isClearId: Boolean = true) {
        LiveSdk.infoF("HeartBeatRepo", "stopInterconnectHeartbeat, active: ${connectJob?.isActive}")
        connectJob?.takeIf { it.isActive }?.cancel()
        connectJob = null
        if (isClearId) {
            connectId = 0L
        }
    }


    /**
     * The id that is sent always comes from the connectId field, read on each beat.
     */
    fun startConnectHeartbeat(sid: String, liveBzType: Int, connectId: Long): Boolean {
        LiveSdk.infoF("HeartBeatRepo", "startInterconnectHeartbeat, sid: $sid connectId=${this.connectId}")
        this.sid = sid
        this.liveBzType = liveBzType
        if (connectJob?.isActive == true) {
            //心跳已开启
            LiveSdk.infoF("HeartBeatRepo", "Heartbeat has already started.")
            return false
        }
        connectJob = GlobalScope.launch(Dispatchers.IO) {
            while (true) {
                val time = sendConnectHeartbeat(this@HeartBeatRepo.sid, this@HeartBeatRepo.liveBzType)
                delay(time)
            }
        }
        return true
    }

    suspend fun sendConnectHeartbeat(sid: String, liveBzType: Int) = suspendCancellableCoroutine<Long> {
        val proto = Lpfm2ClientInterconnect.interconnectHeartbeatInfo().apply {
            // Here this refers to the request, and a sid that is not a number is sent as 0.
            this.sid = sid.toLongOrNull() ?: 0L
            bzType = liveBzType
            // The qualifier is needed because the request has its own connectId field, which would
            // otherwise shadow the object's.
            connectId = this@HeartBeatRepo.connectId
            isInBackground = !isForeground
            faceDetect = getFaceCountJson()
        }
        val header = LiveSdkRepo.buildHeaders(sid)
        val param = RPCParam.Builder("lpfm2Interconnect")
            .setContext(LiveSdkRepo.getContext())
            .setFuncName("interconnectHeartbeat")
            .setHeaders(header).setProtoData(MessageNano.toByteArray(proto))
            .setRetryTimes(2).setTimeout(30 * 1000L) //超时时间为30秒
            .build()
        val before = System.currentTimeMillis()
        LiveSdk.infoF("HeartBeatRepo", "req lpfm2Interconnect interconnectHeartbeat $before $proto")
        LiveSdkRepo.getRpcService()?.rpc(
            param,
            IRPCService.IRPCSuccess { l, id, message ->
                try {
                    val resp = parseMessage(Lpfm2ClientInterconnect.interconnectHeartbeatResp(), message)
                    val baseResp = resp.baseResp
                    if (!baseResp.showMessage.isBlank()) {
                        baseResp.message = baseResp.showMessage
                    }
                    if (baseResp.code == 100 && baseResp.subCode != 0) {
                        baseResp.code = baseResp.subCode
                        baseResp.message = baseResp.subMessage
                    }
                    LiveSdk.infoF("HeartBeatRepo", "rsp lpfm2Interconnect interconnectHeartbeat $before $resp")
                    if (resp.baseResp.code == 0) {
                        // Only a reply whose normalized code is 0 publishes socketMsgType; the
                        // next beat is 3 s later in every case.
                        LiveSdk.sdkScope.launch {
                            _eventFlow.emit(resp.socketMsgType)
                        }
                    }
                    it.resume(3 * 1000L)
                } catch (e: Exception) {
                    LiveSdk.infoF("HeartBeatRepo", "rsp parse fail lpfm2Interconnect interconnectHeartbeat $before $e")
                    it.resume(3 * 1000L)
                }
            },
            IRPCService.IRPCFailed { l, id, code, message ->
                LiveSdk.infoF("HeartBeatRepo", "rsp fail lpfm2Interconnect interconnectHeartbeat $before $code")
                it.resume(3 * 1000L)
            }
        )
    }

    /**
     * Does not touch sid or extend, so a later start without new values reuses them.
     */
    fun stopChannelHeartbeat() {
        LiveSdk.infoF("HeartBeatRepo", "stopChannelHeartbeat, active: ${channelJob?.isActive}")
        channelJob?.takeIf { it.isActive }?.cancel()
        channelJob = null
    }

    /**
     * 获取当前人脸数量的json
     */
    fun getFaceCountJson(): String {
        // Builds a one-field JSON object, e.g. a callback returning 2 gives {"faceCount":2}.
        return String.format("{\"faceCount\":%d}", faceDetectCallback?.onDetectFaceCount(true) ?: 0)
    }

    /**
     * Does nothing while the loop is off; otherwise it relaunches with the last stored sid, so the
     * first beat goes out immediately.
     */
    fun restartChannelHeartbeat() {
        if (channelJob?.isActive == true) {
            stopChannelHeartbeat()
            startChannelHeartbeat(sid)
        }
    }
}
