package com.duowan.voice.zeus.manager

import auth.UserSession
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.thunder.LiveSdkManager
import com.google.protobuf.nano.MessageNano
import com.irpcservice.Code
import com.irpcservice.RPCParam
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import kotlinx.coroutines.suspendCancellableCoroutine
import log.LogUtil
import tv.athena.live.ILiveCallback
import tv.athena.live.LiveCallback
import tv.athena.livesdk.Ko
import tv.athena.livesdk.repo.ContinuationSuccessCallback
import tv.athena.livesdk.repo.HeartBeatRepo
import tv.athena.livesdk.repo.LiveSdkRepo
import tv.athena.livesdk.repo.StreamConfigFailCallback
import tv.athena.livesdk.repo.failureFromCode
import kotlin.coroutines.resume

/**
 * The room's calls into the live platform (channel, publish, interconnect) and the media engine,
 * as the room's operations (OpJoinRoom, OpStartLive, RoomConsole, OpCloseLink …) make them.
 */
object LiveSdkService {
    const val TAG = "LiveSdkService"

    /** Joins the room's channel; any decoded answer is a success, its code is read by the caller. */
    suspend fun joinChannel(
        password: String?,
        sid: Long,
        uid: Long,
        deviceId: String,
        businessType: BusinessType
    ): Ko<Lpfm2ClientChannel.JoinChannelResp> {
        val req = Lpfm2ClientChannel.JoinChannelReq().apply {
            this.sid = sid
            this.password = password ?: ""
            this.uid = uid
            this.deviceId = deviceId
            this.liveBzType = businessType.value
        }
        val (rsp, code) = request<Lpfm2ClientChannel.JoinChannelResp>("lpfm2Channel", "joinChannel", sid, req)
        return if (rsp != null) Ko.Success(rsp) else failureFromCode(code)
    }

    /** Invites uid to the mic of room sid. */
    suspend fun sendInvite(sid: Long, uid: Long, mediaType: Int, businessType: Int) =
        LiveSdkRepo.inviteInterconnect(sid, uid, sid, intArrayOf(), businessType, mediaType, false, "")

    suspend fun startLive(
        sid: Long,
        title: String,
        coverUrl: String,
        liveBzType: Int,
        mediaType: Int,
        interconnectPosition: IntArray?,
        liveMode: Int,
        channelType: Int,
        extend: String
    ): Ko<Lpfm2ClientLivepublish.StartLiveResp> =
        LiveSdkRepo.startLive(sid, title, coverUrl, liveBzType, mediaType, interconnectPosition, liveMode, channelType, extend)

    /** Takes a mic in room sid with the given media type; the mic's audio state follows. */
    suspend fun takeMic(sid: Long, uid: Long, mediaType: Int, businessType: Int, audioStatus: Int): Ko<Lpfm2ClientInterconnect.StartInterconnectResp> {
        LogUtil.i(TAG, "takeMic sid:$sid uid:$uid mediaType:$mediaType audioStatus:$audioStatus")
        val result = suspendCancellableCoroutine<Ko<Lpfm2ClientInterconnect.StartInterconnectResp>> { cont ->
            LiveSdkRepo.startInterconnect(sid, businessType, intArrayOf(), mediaType, "",
                object : ILiveCallback<Lpfm2ClientInterconnect.StartInterconnectResp> {
                    override fun onDataLoaded(result: Lpfm2ClientInterconnect.StartInterconnectResp) {
                        if (cont.isActive) cont.resume(Ko.Success(result))
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        if (cont.isActive) cont.resume(Ko.Failure(errorCode, desc, null, null))
                    }
                })
        }
        if (result is Ko.Success) {
            ThunderManager.engine?.stopLocalAudioStream(audioStatus == 1)
        }
        return result
    }

    /** Ends the user's own live in the current room and stops sending media. */
    fun stopLive() {
        LogUtil.i(TAG, "stopLive sid:${ZeusSession.sid}")
        ThunderManager.engine?.stopLocalAudioStream(true)
        ThunderManager.engine?.stopLocalVideoStream(true)
        LiveSdkRepo.endLive(ZeusSession.sid, "", null)
    }

    /** Leaves the user's own mic in the current room. */
    fun leaveLink() {
        LogUtil.i(TAG, "leaveLink sid:${ZeusSession.sid}")
        stopLocalPreview()
        ThunderManager.engine?.stopLocalAudioStream(true)
        LiveSdkRepo.closeInterconnect(ZeusSession.sid, UserSession.currentUid, ZeusRoom.businessType.value, "", null)
    }

    /** Leaves room sid: its channel and its media room; the room's state is cleared for the next room. */
    fun closeRoomLink(uid: Long, sid: Long, hasRole: Boolean) {
        LogUtil.i(TAG, "closeRoomLink uid:$uid sid:$sid hasRole:$hasRole")
        LiveSdkRepo.exitChannel(sid.toString(), "", null)
        ThunderManager.leaveRoom(sid)
    }

    fun stopLocalPreview() {
        ThunderManager.engine?.stopLocalVideoStream(true)
    }

    /**
     * Takes the user off the mic of room sid: the own camera and the mic's connect heartbeat stop with
     * it; callback tells whether the platform agreed.
     */
    fun closeMic(sid: Long, lSid: Long, businessType: Int, extend: String, callback: LiveCallback?) {
        LogUtil.i(TAG, "closeMic sid:$sid lSid:$lSid")
        ThunderManager.engine?.stopLocalAudioStream(true)
        ThunderManager.stopPreview(true)
        HeartBeatRepo.stopConnectHeartbeat()
        LiveSdkRepo.closeInterconnect(sid, UserSession.currentUid, businessType, extend,
            object : ILiveCallback<Lpfm2ClientInterconnect.CloseInterconnectResp> {
                override fun onDataLoaded(result: Lpfm2ClientInterconnect.CloseInterconnectResp) {
                    if (result.baseResp?.code ?: 0 == 0) callback?.onSuccess() else callback?.onFailed()
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    callback?.onFailed()
                }
            })
    }

    /** Leaves room sid's channel and media room. */
    fun leaveRoom(id: Long, sid: Long) {
        LogUtil.i(TAG, "leaveRoom id:$id sid:$sid")
        LiveSdkRepo.exitChannel(sid.toString(), "", null)
        LiveSdkManager.leaveRoom(sid)
    }

    /** Sends req to scope/functionName; the decoded answer or the channel's code comes back. */
    internal suspend inline fun <reified T : MessageNano> request(
        scope: String, functionName: String, sid: Long, req: MessageNano
    ): Pair<T?, Code?> = suspendCancellableCoroutine { cont ->
        val rpc = LiveSdkRepo.getRpcService()
        if (rpc == null) {
            cont.resume(Pair(null, null))
            return@suspendCancellableCoroutine
        }
        val param = RPCParam.Builder(scope).apply {
            setContext(LiveSdkRepo.getContext())
            setFuncName(functionName)
            setHeaders(LiveSdkRepo.buildHeaders(sid.toString()))
            setProtoData(MessageNano.toByteArray(req))
            setRetryTimes(2L)
            setTimeout(30_000L)
        }.build()
        val start = System.currentTimeMillis()
        LogUtil.i(TAG, "req $scope $functionName $req")
        rpc.rpc(param,
            ContinuationSuccessCallback<T>(TAG, scope, functionName, start, null, cont, cont),
            StreamConfigFailCallback(TAG, scope, functionName, start, null, cont))
    }
}
