/*
 * Builds protobuf requests for the live-publish, interconnect, channel, live-room and
 * stream-config server scopes and sends each one through a shared IRPCService. Every request
 * method follows the same path: fill a nano request, choose headers through buildHeaders, wrap the
 * serialized bytes in an RPCParam, log, then dispatch. Callback methods hand the caller's
 * ILiveCallback to a success wrapper and a failure wrapper. Suspend methods suspend on a
 * continuation until a wrapper resumes it with a response-or-Code pair, then map that pair to a Ko
 * value and start or stop heartbeats in HeartBeatRepo. setRpcService has to run before any request
 * is sent, and setHeadersProvider supplies the base headers that each request extends.
 */
package tv.athena.livesdk.repo

import com.google.protobuf.nano.MessageNano
import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.RPCParam
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientStreammanageSimply
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.ILiveCallback
import tv.athena.live.LiveCallback
import tv.athena.livesdk.Ko
import tv.athena.livesdk.LiveSdk

/**
 * A singleton, so the service and both providers below are shared by every caller in the process,
 * and the most recent set call decides what all later requests use.
 */
object LiveSdkRepo {

    /**
     * Null until setRpcService runs. While it is null, every getRpcService()?.rpc call below skips
     * the request, and neither the success wrapper nor the failure wrapper is created for the
     * network.
     */
    private var rpcService: IRPCService? = null
    /**
     * buildHeaders invokes this once per request, so each request reads the provider again rather
     * than a cached map.
     */
    private var headersProvider: (() -> MutableMap<String, String>)? = null
    /**
     * getContext reads this. When the provider is absent or returns null, the context falls back
     * to the current epoch time in milliseconds as a decimal string.
     */
    private var contextProvider: (() -> String?)? = null

    /**
     * Replaces the service for every request sent after this call. Requests already dispatched to
     * an earlier service are not touched here.
     */
    fun setRpcService(service: IRPCService) {
        this.rpcService = service
    }

    /**
     * Each request method reads the service through this getter at dispatch time, so a service set
     * between two calls is picked up by the second call.
     */
    fun getRpcService(): IRPCService? {
        return rpcService
    }

    /**
     * Passing null clears the provider, after which buildHeaders starts every request from a new
     * empty LinkedHashMap.
     */
    fun setHeadersProvider(provider: (() -> MutableMap<String, String>)?) {
        this.headersProvider = provider
    }

    //region livepublish
    fun getPublicScreenNotice(
            iLiveCallback: ILiveCallback<Lpfm2ClientLivepublish.GetPublicScreenNoticeResp>?
    ) {
        // The request has no fields to fill. Headers come from buildHeaders(null), so only the
        // provider's entries are sent and no lpf_topSid key is added.
        val request = Lpfm2ClientLivepublish.GetPublicScreenNoticeReq()
        // The scope names the server module, and functionName names the method within it. The
        // other live-publish calls below reuse this same scope string.
        val scope = "lpfm2LivePublish"
        val context = getContext()
        val functionName = "getPublicScreenNotice"
        val headers = buildHeaders(null)
        val timeout = 30_000L

        // Every request built in this object uses this same shape: context, function name,
        // headers, proto bytes from MessageNano.toByteArray, a retry count of 2 and a 30_000 ms
        // timeout. The RPC service decides how the retry count and timeout are applied.
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        // The timestamp goes into the log line and into both wrappers, so either wrapper holds the
        // same start time that was logged for this request.
        val startTime = System.currentTimeMillis()
        // The log line is written before dispatch, so it appears even when no service is set and
        // the call is skipped.
        LiveSdk.log("LiveSdkRepo","req $scope $functionName $startTime $request")
        // Both wrappers receive the same possibly-null caller callback along with the tag, scope,
        // function name and start time used in the log.
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime,
                        iLiveCallback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime,
                        iLiveCallback))
    }

    //停止直播
    fun endLive(
            sid: Long,
            extend: String,
            iLiveCallback: ILiveCallback<Lpfm2ClientLivepublish.EndLiveResp>?
    ) {
        // Carries the sid and the free-form extend string unchanged.
        val request = Lpfm2ClientLivepublish.EndLiveReq().apply {
            this.sid = sid
            this.extend = extend
        }
        val scope = "lpfm2LivePublish"
        val context = getContext()
        val functionName = "endLive"
        // The sid is sent as the lpf_topSid header. For example, sid 12345 adds lpf_topSid =
        // "12345" on top of the provider's headers.
        val headers = sid.headersForSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo","req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime,
                        iLiveCallback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime,
                        iLiveCallback))
    }

    /**
     * The update array is put into the request by reference. It is serialized into the proto bytes
     * when the RPCParam is built, before dispatch.
     */
    fun updateLiveInfo(
            sid: Long,
            updateInfo: Array<Lpfm2ClientLivepublish.LiveInfoUpdate>,
            iLiveCallback: ILiveCallback<Lpfm2ClientLivepublish.UpdateLiveInfoResp>?
    ) {
        val request = Lpfm2ClientLivepublish.UpdateLiveInfoReq().apply {
            this.sid = sid
            this.updateInfo = updateInfo
        }
        val scope = "lpfm2LivePublish"
        val context = getContext()
        val functionName = "updateLiveInfo"
        val headers = sid.headersForSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo","req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime,
                        iLiveCallback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime,
                        iLiveCallback))
    }

    //get user last live info for publisher
    fun getLastLiveInfo(
            sids: IntArray,
            iLiveCallback: ILiveCallback<Lpfm2ClientLivepublish.GetLastLiveInfoResp>?
    ) {
        // Takes several sids as an IntArray. No single sid fits the header, so buildHeaders(null)
        // sends only the provider headers.
        val request = Lpfm2ClientLivepublish.GetLastLiveInfoReq().apply {
            this.sids = sids
        }
        val scope = "lpfm2LivePublish"
        val context = getContext()
        val functionName = "getLastLiveInfo"
        // No lpf_topSid key is added here.
        val headers = buildHeaders(null)
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo","req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime,
                        iLiveCallback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime,
                        iLiveCallback))
    }

    //checkLivePermission
    fun checkLivePermission(
            bzType: Int,
            callback: ILiveCallback<Lpfm2ClientLivepublish.LivePermissionResp>?
    ) {
        // The request carries only bzType and is not tied to a room, so no top-sid header is
        // added.
        val request = Lpfm2ClientLivepublish.CheckLivePermissionReq().apply {
            this.bzType = bzType
        }
        val scope = "lpfm2LivePublish"
        val context = getContext()
        val functionName = "checkLivePermission"
        val headers = buildHeaders(null)
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo","req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /**
     * Switches the mode of the live identified by sid, and that sid also becomes the lpf_topSid
     * header.
     */
    fun switchLiveMode(
        sid: Long,
        liveMode: Int,
        callback: ILiveCallback<Lpfm2ClientLivepublish.SwitchLiveModeResp>?
    ) {
        val request = Lpfm2ClientLivepublish.SwitchLiveModeReq().apply {
            this.sid = sid
            this.liveMode = liveMode
        }
        val scope = "lpfm2LivePublish"
        val context = getContext()
        val functionName = "switchLiveMode"
        val headers = sid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /**
     * Copies all six room settings into the request unchanged. The server scope and the sid header
     * are the same as for the other live-publish calls.
     */
    fun changeLiveRoomType(
        sid: Long,
        liveBzType: Int,
        mediaType: Int,
        liveMode: Int,
        channelType: Int,
        extend: String,
        callback: ILiveCallback<Lpfm2ClientLivepublish.ChangeLiveRoomTypeResp>?
    ) {
        val request = Lpfm2ClientLivepublish.ChangeLiveRoomTypeReq().apply {
            this.sid = sid
            this.liveBzType = liveBzType
            this.mediaType = mediaType
            this.liveMode = liveMode
            this.channelType = channelType
            this.extend = extend
        }
        val scope = "lpfm2LivePublish"
        val context = getContext()
        val functionName = "changeLiveRoomType"
        val headers = sid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /**
     * Suspends until one of the RPC wrappers resumes the continuation with a pair of response and
     * Code. It returns Ko.Success only when a response arrives with base.code 0. A non-zero code
     * goes to failureFromBase, and a missing response goes to failureFromCode.
     */
    suspend fun startLive(
        sid:Long,
        title: String,
        uploadCoverUrl: String,
        liveBzType:Int,
        mediaType:Int,
        interconnectPosition:IntArray?,
        liveMode:Int,
        channelType: Int,
        extend: String): Ko<Lpfm2ClientLivepublish.StartLiveResp> {
        // uploadCoverUrl lands in coverUrl and liveBzType in bzType. interconnectPosition may be
        // null and is assigned as given.
        val request = Lpfm2ClientLivepublish.StartLiveReq().apply {
            this.sid = sid
            this.title = title
            this.coverUrl = uploadCoverUrl
            this.bzType = liveBzType
            this.mediaType = mediaType
            this.interconnectPosition = interconnectPosition
            this.liveMode = liveMode
            this.channelType = channelType
            this.extend = extend
        }
        val scope = "lpfm2LivePublish"
        val functionName = "startLive"
        val headers = sid.headersForSid()
        val timeout = 30_000L

        // The block runs as soon as the coroutine suspends, so the context and start time are
        // taken at dispatch. The same continuation is handed to both the success wrapper and the
        // failure wrapper.
        val pair = suspendCancellableCoroutine<Pair<Lpfm2ClientLivepublish.StartLiveResp?, Code?>> { cont ->
            val context = getContext()
            val reqRpcParam = RPCParam.Builder(scope).apply {
                setContext(context)
                setFuncName(functionName)
                setHeaders(headers)
                setProtoData(MessageNano.toByteArray(request))
                setRetryTimes(2L)
                setTimeout(timeout)
            }.build()
            val startTime = System.currentTimeMillis()
            LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
            getRpcService()?.rpc(reqRpcParam,
                    ContinuationSuccessCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont, cont),
                    StreamConfigFailCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont))
        }
        val rsp = pair.first
        // A non-null first element means a response came back. Its base code then decides between
        // success and failure.
        return if (rsp != null) {
            val base = rsp.base
            if (base.code == 0) {
                // The heartbeat is keyed by the sid and liveBzType from the response's liveInfo,
                // not from the arguments. For example, if the argument sid is 100 and liveInfo.sid
                // is 200, the heartbeat uses "200". The trailing argument is fixed at 0L.
                HeartBeatRepo.startConnectHeartbeat(rsp.liveInfo.sid.toString(), rsp.liveInfo.liveBzType, 0L)
                Ko.Success(rsp)
            } else {
                // The server answered with a non-zero code, so no heartbeat is started or stopped
                // on this path.
                failureFromBase(base)
            }
        } else {
            // With no response at all, the connect heartbeat is stopped before the transport Code
            // in pair.second is turned into a failure.
            HeartBeatRepo.stopConnectHeartbeat()
            failureFromCode(pair.second)
        }
    }

    /**
     * The request carries the sid, but headers come from buildHeaders(null), so no lpf_topSid key
     * is sent for this call.
     */
    fun setNotice(
            sid: Long,
            notice: String,
            callback: ILiveCallback<Lpfm2ClientLivepublish.SetNoticeResp>?
    ) {
        val request = Lpfm2ClientLivepublish.SetNoticeReq().apply {
            this.sid = sid
            this.notice = notice
        }
        val scope = "lpfm2LivePublish"
        val context = getContext()
        val functionName = "setNotice"
        val headers = buildHeaders(null)
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /**
     * The callback is typed with LivePublishStatus rather than a GetNotice response type. The sid
     * goes into both the request and the header.
     */
    fun getNotice(
            sid: Long,
            callback: ILiveCallback<Lpfm2ClientLivepublish.LivePublishStatus>?
    ) {
        val request = Lpfm2ClientLivepublish.GetNoticeReq().apply {
            this.sid = sid
        }
        val scope = "lpfm2LivePublish"
        val context = getContext()
        val functionName = "getNotice"
        val headers = sid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    //更新媒体类型
    fun updateMediaType(
        sid:Long,
        mediaType: Int,
        targetUid: Long,
        callback: ILiveCallback<Lpfm2ClientInterconnect.UpdateMediaTypeResp>?
    ) {
        // This is the first call on the interconnect scope. targetUid names the user whose media
        // type is changed, alongside the room sid.
        val request = Lpfm2ClientInterconnect.UpdateMediaTypeReq().apply {
            this.sid = sid
            this.mediaType = mediaType
            this.targetUid = targetUid
        }
        // Interconnect calls share this scope string and otherwise follow the same RPCParam shape
        // as the live-publish calls.
        val scope = "lpfm2Interconnect"
        val context = getContext()
        val functionName = "updateMediaType"
        val headers = sid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    fun updateAudioStatus(
        sid:Long,
        type:Long,
        status:Int,
        callback: ILiveCallback<Lpfm2ClientInterconnect.UpdateAudioStatusResp>?
    ) {
        // type is a Long and status an Int. Both are copied unchanged, and the sid also supplies
        // the lpf_topSid header.
        val request = Lpfm2ClientInterconnect.UpdateAudioStatusReq().apply {
            this.sid = sid
            this.type = type
            this.status = status
        }
        val scope = "lpfm2Interconnect"
        val context = getContext()
        val functionName = "updateAudioStatus"
        val headers = sid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    fun startInterconnect(
        sid: Long,
        interconnectType: Int,
        interconnectPosition: IntArray,
        mediaType: Int,
        userInfo: String?,
        callback: ILiveCallback<Lpfm2ClientInterconnect.StartInterconnectResp>?
    ) {
        // userInfo is nullable and assigned as given. The position array is passed by reference
        // and serialized when the RPCParam is built.
        val request = Lpfm2ClientInterconnect.StartInterconnectReq().apply {
            this.sid = sid
            this.interconnectType = interconnectType
            this.interconnectPosition = interconnectPosition
            this.mediaType = mediaType
            this.userInfo = userInfo
        }
        val scope = "lpfm2Interconnect"
        val context = getContext()
        val functionName = "startInterconnect"
        val headers = sid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    fun inviteInterconnect(
        sid:Long,
        beInviteUid:Long,
        beInviteSid:Long,
        interconnectPosition:IntArray,
        interconnectType: Int,
        mediaType: Int,
        cancelInvite: Boolean,
        userInfo: String?,
        callback: ILiveCallback<Lpfm2ClientInterconnect.InviteInterconnectResp>?
    ) {

        // The fields arrive in a different order from the proto setters below. cancelInvite reuses
        // this same request type, whether the call creates an invite or withdraws one.
        val request = Lpfm2ClientInterconnect.InviteInterconnectReq().apply {
            this.sid = sid
            this.beInviteUid = beInviteUid
            this.beInviteSid = beInviteSid
            this.cancelInvite = cancelInvite
            this.interconnectType = interconnectType
            this.mediaType = mediaType
            this.interconnectPosition = interconnectPosition
            this.userInfo = userInfo
        }
        val scope = "lpfm2Interconnect"
        val context = getContext()
        val functionName = "inviteInterconnect"
        val headers = sid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        // Unlike the plain wrapper, the success wrapper here also receives cancelInvite, sid and
        // interconnectType alongside the caller's callback.
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessWithContextCallback("LiveSdkRepo", scope, functionName, startTime, callback, cancelInvite, sid, interconnectType),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /**
     * The suspend form of the invite call. On success with code 0 it starts or stops the connect
     * heartbeat depending on isCancelInvite. A missing response leaves the heartbeat untouched.
     */
    suspend fun inviteInterconnect(
        sid: Long,
        inviteUid: Long,
        inviteSid: Long,
        position: IntArray,
        businessType: Int,
        mediaType: Int,
        isCancelInvite: Boolean,
        extend: String?
    ): Ko<Lpfm2ClientInterconnect.InviteInterconnectResp> {
        val request = Lpfm2ClientInterconnect.InviteInterconnectReq().apply {
            this.sid = sid
            this.beInviteUid = inviteUid
            this.beInviteSid = inviteSid
            this.cancelInvite = isCancelInvite
            this.interconnectType = businessType
            this.mediaType = mediaType
            this.interconnectPosition = position
            this.userInfo = extend
        }
        val scope = "lpfm2Interconnect"
        val functionName = "inviteInterconnect"
        // Unlike the callback overload, this builds headers with no top sid, so only the
        // provider's entries are sent.
        val headers = buildHeaders()
        val timeout = 30_000L

        val pair = suspendCancellableCoroutine<Pair<Lpfm2ClientInterconnect.InviteInterconnectResp?, Code?>> { cont ->
            val context = getContext()
            val reqRpcParam = RPCParam.Builder(scope).apply {
                setContext(context)
                setFuncName(functionName)
                setHeaders(headers)
                setProtoData(MessageNano.toByteArray(request))
                setRetryTimes(2L)
                setTimeout(timeout)
            }.build()
            val startTime = System.currentTimeMillis()
            LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
            getRpcService()?.rpc(reqRpcParam,
                    ContinuationSuccessCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont, cont),
                    StreamConfigFailCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont))
        }
        val rsp = pair.first
        return if (rsp != null) {
            val base = rsp.base
            if (base.code == 0) {
                // A cancelled invite stops the connect heartbeat. Otherwise the heartbeat starts
                // keyed by the argument sid and businessType. For example, sid 88 with
                // businessType 3 gives startConnectHeartbeat("88", 3, 0L).
                if (isCancelInvite) {
                    HeartBeatRepo.stopConnectHeartbeat()
                } else {
                    HeartBeatRepo.startConnectHeartbeat(sid.toString(), businessType, 0L)
                }
                Ko.Success(rsp)
            } else {
                failureFromBase(base)
            }
        } else {
            // Unlike startLive, a missing response here does not stop the heartbeat before
            // returning the failure.
            failureFromCode(pair.second)
        }
    }

    //回复连线
    fun replyInviteInterconnect(
        sid:Long,
        accept: Boolean,
        inviterUid: Lpfm2ClientInterconnect.InviteUserInfo,
        liveBzType: Int,
        interconnectPosition: IntArray = intArrayOf(),
        mediaType: Int = 0,
        autoRejected: Boolean = false,
        userInfo: String? = "",
        callback: ILiveCallback<Lpfm2ClientInterconnect.ReplyInviteInterconnectResp>? = null
    ) {

        // Defaults let callers pass only the first four arguments: an empty position array,
        // mediaType 0, autoRejected false, userInfo "" and no callback. inviterUid is an
        // InviteUserInfo object and is placed in replyInviteUserInfo.
        val request = Lpfm2ClientInterconnect.ReplyInviteInterconnectReq().apply {
            this.sid = sid
            this.accept = accept
            this.replyInviteUserInfo = inviterUid
            this.liveBzType = liveBzType
            this.interconnectPosition = interconnectPosition
            this.mediaType = mediaType
            this.autoRejected = autoRejected
            this.userInfo = userInfo
        }
        val scope = "lpfm2Interconnect"
        val context = getContext()
        val functionName = "replyInviteInterconnect"
        // This uses buildHeaders() with no top sid, even though the request carries a sid.
        val headers = buildHeaders()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        // The success wrapper also receives accept, sid and liveBzType, alongside the callback
        // that may be null.
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessWithContextCallback("LiveSdkRepo", scope, functionName, startTime, callback, accept, sid, liveBzType),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    //回复连线
    suspend fun replyInviteInterconnect(
        sid: Long,
        isAccept: Boolean,
        replyInviteUserInfo: Lpfm2ClientInterconnect.InviteUserInfo,
        businessType: Int,
        position: IntArray,
        mediaType: Int,
        isAutoReject: Boolean,
        extend: String?
    ): Ko<Lpfm2ClientInterconnect.ReplyInviteInterconnectResp> {
        // The suspend reply maps its arguments onto the same request fields as the callback
        // overload, with isAccept in accept and extend in userInfo.
        val request = Lpfm2ClientInterconnect.ReplyInviteInterconnectReq().apply {
            this.sid = sid
            this.accept = isAccept
            this.replyInviteUserInfo = replyInviteUserInfo
            this.liveBzType = businessType
            this.interconnectPosition = position
            this.mediaType = mediaType
            this.autoRejected = isAutoReject
            this.userInfo = extend
        }
        val scope = "lpfm2Interconnect"
        val functionName = "replyInviteInterconnect"
        val headers = buildHeaders()
        val timeout = 30_000L

        val pair = suspendCancellableCoroutine<Pair<Lpfm2ClientInterconnect.ReplyInviteInterconnectResp?, Code?>> { cont ->
            val context = getContext()
            val reqRpcParam = RPCParam.Builder(scope).apply {
                setContext(context)
                setFuncName(functionName)
                setHeaders(headers)
                setProtoData(MessageNano.toByteArray(request))
                setRetryTimes(2L)
                setTimeout(timeout)
            }.build()
            val startTime = System.currentTimeMillis()
            LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
            getRpcService()?.rpc(reqRpcParam,
                    ContinuationSuccessCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont, cont),
                    StreamConfigFailCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont))
        }
        val rsp = pair.first
        return if (rsp != null) {
            val base = rsp.base
            if (base.code == 0) {
                // Only an accepted reply with code 0 starts the connect heartbeat. A rejection or
                // a failure leaves the heartbeat as it was, with no stop call on any path here.
                if (isAccept) {
                    HeartBeatRepo.startConnectHeartbeat(sid.toString(), businessType, 0L)
                }
                Ko.Success(rsp)
            } else {
                failureFromBase(base)
            }
        } else {
            failureFromCode(pair.second)
        }
    }

    fun getInviteInterconnect(
            inviterUid: Long,
            liveBzTypes: IntArray,
            sid: Long,
            callback: ILiveCallback<Lpfm2ClientInterconnect.GetInviteInterconnectResp>?
    ) {
        // The request holds inviterUid, the business types to query and a sid. Headers come from
        // buildHeaders(null), so no top-sid header is sent.
        val request = Lpfm2ClientInterconnect.GetInviteInterconnectReq().apply {
            this.inviterUid = inviterUid
            this.liveBzTypes = liveBzTypes
            this.sid = sid
        }
        val scope = "lpfm2Interconnect"
        val context = getContext()
        val functionName = "getInviteInterconnect"
        val headers = buildHeaders(null)
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /**
     * destroyChannel is nullable and forwarded as given. The sid supplies the lpf_topSid header,
     * as in the other interconnect calls that modify a room.
     */
    fun closeInterconnect(
        sid: Long,
        targetUid: Long,
        mediaType: Int,
        destroyChannel: String?,
        callback: ILiveCallback<Lpfm2ClientInterconnect.CloseInterconnectResp>?
    ) {
        val request = Lpfm2ClientInterconnect.CloseInterconnectReq().apply {
            this.sid = sid
            this.mediaType = mediaType
            this.targetUid = targetUid
            this.destroyChannel = destroyChannel
        }
        val scope = "lpfm2Interconnect"
        val context = getContext()
        val functionName = "closeInterconnect"
        val headers = sid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }
    //endregion
    //region channel

    fun getChannelUserByRole(
            lSid: Long,
            callback: ILiveCallback<Lpfm2ClientChannel.GetChannelUserByRoleResp>?
    ) {
        // The channel scope expects the sid as a string, so the Long is converted here while the
        // header uses the Long form. The roles array is a fixed set of three values.
        val request = Lpfm2ClientChannel.GetChannelUserByRoleReq().apply {
            this.sid = lSid.toString()
            this.roles = intArrayOf(150, 200, 255)
        }
        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "getChannelUserByRole"
        val headers = lSid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /**
     * Sends a single update item inside userInfos. The channel name goes into the item's value
     * field, and the sid is converted to a string for the request.
     */
    fun updateChannel(
            lSid: Long,
            name: String,
            callback: ILiveCallback<Lpfm2ClientChannel.UpdateChannelResp>?
    ) {
        // item type 25 carries the channel name
        val user = Lpfm2ClientChannel.ChannelUpdateItem().apply {
            this.type = 25
            this.value = name
        }
        val request = Lpfm2ClientChannel.UpdateChannelReq().apply {
            this.sid = lSid.toString()
            this.userInfos = arrayOf(user)
        }
        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "updateChannel"
        val headers = lSid.headersForSid()
        val timeout = 30_000L
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    fun updateUserRole(
        lSid: Long,
        lUid: Long,
        asAdmin: Boolean,
        callback: ILiveCallback<Lpfm2ClientChannel.UpdateUserRoleResp>?
    ) {
        // asAdmin picks the direction of the role change. true moves the user from role 100 to
        // 150, and false moves them from 150 to 100, each as a single-element array.
        val request = Lpfm2ClientChannel.UpdateUserRoleReq().apply {
            this.sid = lSid.toString()
            this.uid = lUid
            if (asAdmin) {
                this.toRoles = intArrayOf(150)
                this.fromRoles = intArrayOf(100)
            } else {
                this.toRoles = intArrayOf(100)
                this.fromRoles = intArrayOf(150)
            }
        }
        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "updateUserRole"
        val headers = lSid.headersForSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /**
     * Suspends until a wrapper resumes the continuation. Any response that arrives becomes
     * Ko.Success, even one with a non-zero base code. Only a missing response becomes a failure.
     */
    suspend fun enterChannel(
            sid: String,
            password: String,
            token: String,
            forceExitLastChannel: Boolean,
            extend: String
    ): Ko<Lpfm2ClientChannel.EnterChannelResp> {

        val request = Lpfm2ClientChannel.EnterChannelReq().apply {
            this.topSid = sid
            this.inPassword = password
            this.topSidAdminToken = token
            this.demotionLastChannel = forceExitLastChannel
            this.userInfo = extend
        }
        val scope = "lpfm2Channel"
        val functionName = "enterChannel"
        // The sid is already a string here, so headersForTopSid adds it directly. An empty string
        // would add no header at all.
        val headers = sid.headersForTopSid()
        val timeout = 30_000L

        val pair = suspendCancellableCoroutine<Pair<Lpfm2ClientChannel.EnterChannelResp?, Code?>> { cont ->
            val context = getContext()
            val reqRpcParam = RPCParam.Builder(scope).apply {
                setContext(context)
                setFuncName(functionName)
                setHeaders(headers)
                setProtoData(MessageNano.toByteArray(request))
                setRetryTimes(2L)
                setTimeout(timeout)
            }.build()
            val startTime = System.currentTimeMillis()
            // This log line records the sid rather than the request object, unlike the other
            // calls.
            LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $sid")
            getRpcService()?.rpc(reqRpcParam,
                    ContinuationSuccessCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont, cont),
                    StreamConfigFailCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont))
        }
        val rspOk = pair.first
        return if (rspOk != null) {
            // Code 0 starts the channel heartbeat with the sid from the response's channelInfo.
            // Any other code stops it, but the response is still returned as success so the caller
            // can read that code.
            if (rspOk.base.code == 0) {
                HeartBeatRepo.startChannelHeartbeat(rspOk.channelInfo.sid)
            } else {
                HeartBeatRepo.stopChannelHeartbeat()
            }
            Ko.Success(rspOk)
        } else {
            // A missing response stops the channel heartbeat and converts the transport Code into
            // a failure.
            HeartBeatRepo.stopChannelHeartbeat()
            failureFromCode(pair.second)
        }
    }

    fun exitChannel(
            lSid: String,
            outReason: String,
            callback: ILiveCallback<Lpfm2ClientChannel.ExitChannelResp>?
    ) {
        // The channel heartbeat is stopped before the request is even built. It stops even if no
        // service is set or the exit request later fails.
        HeartBeatRepo.stopChannelHeartbeat()
        val request = Lpfm2ClientChannel.ExitChannelReq().apply {
            this.topSid = lSid
            this.outReason = outReason
        }
        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "exitChannel"
        val headers = lSid.headersForTopSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))

    }

    /**
     * topSid is converted to a string for the request and added as the header through
     * headersForSid. pageNum and pageSize are passed through without range checks.
     */
    fun getOnlineUserList(
            topSid: Long,
            pageNum: Int,
            pageSize: Int,
            callback: ILiveCallback<Lpfm2ClientChannel.GetOnlineUserListResp>?
    ) {
        val request = Lpfm2ClientChannel.GetOnlineUserListReq().apply {
            this.topSid = topSid.toString()
            this.pageNum = pageNum
            this.pageSize = pageSize
        }
        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "getOnlineUserList"
        val headers = topSid.headersForSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /**
     * Three filter arrays go straight into the request. No room is involved, so only the provider
     * headers are sent.
     */
    fun getMyChannelList(
            followSids: IntArray,
            channelTypes: IntArray,
            channelRoles: IntArray,
            iLiveCallback: ILiveCallback<Lpfm2ClientChannel.GetMyChannelListResp>?
    ) {
        val request = Lpfm2ClientChannel.GetMyChannelListReq().apply {
            this.followSids = followSids
            this.channelTypes = channelTypes
            this.channelRoles = channelRoles
        }
        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "getMyChannelList"
        val headers = buildHeaders(null)
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, iLiveCallback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, iLiveCallback))
    }

    /**
     * punishTimeLength is stored in kickTimeLength, and all listed users go in one request under
     * the same reason.
     */
    fun kickUser(
            topSId: String, //顶级频道的ID
            users: LongArray,
            punishTimeLength: Int,
            kickReason: String,
            callback: ILiveCallback<Lpfm2ClientChannel.KickUserResp>?) {
        val request = Lpfm2ClientChannel.KickUserReq().apply {
            this.topSid = topSId
            this.kickUsers = users
            this.kickTimeLength = punishTimeLength
            this.kickReason = kickReason
        }

        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "kickUser"
        val headers = topSId.headersForTopSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /** The owner makes a user a manager of the room (isAdd) or takes the role away. */
    fun editChannelManager(sid: Long, uid: Long, isAdd: Boolean, callback: ILiveCallback<Lpfm2ClientChannel.EditManagerResp>?) {
        // Context, headers and timeout are passed inline instead of through local variables, but
        // the values match those of the other channel calls.
        val request = Lpfm2ClientChannel.EditManagerReq().apply {
            this.sid = sid
            this.uid = uid
            this.isAdd = isAdd
        }
        val scope = "lpfm2Channel"
        val functionName = "editChannelManager"
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(getContext())
            setFuncName(functionName)
            setHeaders(sid.headersForSid())
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(30_000L)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    /** An admin takes a user's voice off (block) or gives it back in the room; the callback hears whether it went. */
    fun blockUserSpeaker(topSId: String, uid: Long, block: Boolean, callback: LiveCallback?) {
        val request = Lpfm2ClientChannel.BlockUserSpeakerReq().apply {
            this.topSid = topSId
            this.uid = uid
            this.block = block
        }
        val scope = "lpfm2Channel"
        val functionName = "blockUserSpeaker"
        // Adapts the typed response to the simpler LiveCallback. For example, baseResp.code 0
        // calls onSuccess, while code 5 or a null baseResp calls onFailed, because null == 0 is
        // false. Transport failures also call onFailed.
        val result = object : ILiveCallback<Lpfm2ClientChannel.BlockUserSpeakerResp> {
            override fun onDataLoaded(result: Lpfm2ClientChannel.BlockUserSpeakerResp) {
                if (result.baseResp?.code == 0) callback?.onSuccess() else callback?.onFailed()
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                callback?.onFailed()
            }
        }
        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(getContext())
            setFuncName(functionName)
            setHeaders(topSId.headersForTopSid())
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(30_000L)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        // Both wrappers receive the adapter rather than the caller's LiveCallback, so the caller
        // only ever sees onSuccess or onFailed.
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, result),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, result))
    }

    fun enableUserText(
            topSId: String, //顶级频道的ID
            users: LongArray, //被禁言的uid
            enableReasonKey: Int,
            enableReason: String, //禁言/解禁的原因
            callback: ILiveCallback<Lpfm2ClientChannel.EnableUserTextResp>?) {
        // The request carries the top sid, the users to unmute and the reason text, all copied as
        // given.
        val request = Lpfm2ClientChannel.EnableUserTextReq().apply {
            this.topSid = topSId
            this.enableUsers = users
            this.enableReason = enableReason
        }

        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "enableUserText"
        val headers = topSId.headersForTopSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    fun disableUserText(
            topSId: String, //顶级频道的ID
            users: LongArray, //被禁言的uid
            disableTimeKey: Int, //禁言的时长
            disableReason: String, //禁言/解禁的原因
            callback: ILiveCallback<Lpfm2ClientChannel.DisableUserTextResp>?) {
        // disableTimeKey is stored in disableTimeLength. Every listed user is muted by the same
        // request with the same reason.
        val request = Lpfm2ClientChannel.DisableUserTextReq().apply {
            this.topSid = topSId
            this.disableUsers = users
            this.disableTimeLength = disableTimeKey
            this.disableReason = disableReason
        }

        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "disableUserText"
        val headers = topSId.headersForTopSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    // mutes (disabled = true) or unmutes a single user
    fun setUserTextDisabled(
            topSId: String,
            uid: Long,
            disabled: Boolean,
            callback: LiveCallback?) {
        // Wraps the single uid into a one-element array so that the bulk mute and unmute calls can
        // be reused.
        val users = LongArray(1) { uid }
        if (disabled) {
            // The call routes through LiveSdk.repo with a time value of 0 and a fixed reason
            // string. onDataLoaded maps to onSuccess without reading the response body.
            LiveSdk.repo.disableUserText(topSId, users, 0, "\u7981\u8a00",
                    object : ILiveCallback<Lpfm2ClientChannel.DisableUserTextResp> {
                        override fun onDataLoaded(result: Lpfm2ClientChannel.DisableUserTextResp) {
                            callback?.onSuccess()
                        }

                        override fun onDataNotAvailable(code: Int, message: String) {
                            callback?.onFailed()
                        }
                    })
        } else {
            // Unmuting uses the same pattern with a reason key of 0 and its own fixed reason
            // string. Any transport failure maps to onFailed.
            LiveSdk.repo.enableUserText(topSId, users, 0, "\u89e3\u9664",
                    object : ILiveCallback<Lpfm2ClientChannel.EnableUserTextResp> {
                        override fun onDataLoaded(result: Lpfm2ClientChannel.EnableUserTextResp) {
                            callback?.onSuccess()
                        }

                        override fun onDataNotAvailable(code: Int, message: String) {
                            callback?.onFailed()
                        }
                    })
        }
    }

    fun isUserTextDisabled(
            topSId: String, //顶级频道的ID
            uid: Long,
            callback: ILiveCallback<Lpfm2ClientChannel.IsUserTextDisabledResp>?) {
        // Queries one user in the room named by the top sid. The same string also becomes the
        // lpf_topSid header.
        val request = Lpfm2ClientChannel.IsUserTextDisabledReq().apply {
            this.topSid = topSId
            this.uid = uid
        }

        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "isUserTextDisabled"
        val headers = topSId.headersForTopSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
            RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
            RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    fun getTextDisabledUserInfoList(
            topSId: String, //顶级频道的ID
            callback: ILiveCallback<Lpfm2ClientChannel.GetTextDisabledUserInfoListResp>?) {
        // The request needs only the top sid, and the callback receives the server's full list
        // response.
        val request = Lpfm2ClientChannel.GetTextDisabledUserInfoListReq().apply {
            this.topSid = topSId
        }

        val scope = "lpfm2Channel"
        val context = getContext()
        val functionName = "getTextDisabledUserInfoList"
        val headers = topSId.headersForTopSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    //endregion
    //region liveroom

    fun getLiveRoomInfo(
            sid: Long,
            callback: ILiveCallback<Lpfm2ClientLiveroom.GetLiveRoomInfoResp>?) {
        // This live-room call sends the sid as a string inside the request and passes the Long
        // form to headersForSid for the header.
        val request = Lpfm2ClientLiveroom.GetLiveRoomInfoReq().apply {
            this.sid = sid.toString()
        }

        val scope = "lpfm2LiveRoom"
        val context = getContext()
        val functionName = "getLiveRoomInfo"
        val headers = sid.headersForSid()
        val timeout = 30_000L

        val reqRpcParam = RPCParam.Builder(scope).apply {
            setContext(context)
            setFuncName(functionName)
            setHeaders(headers)
            setProtoData(MessageNano.toByteArray(request))
            setRetryTimes(2L)
            setTimeout(timeout)
        }.build()
        val startTime = System.currentTimeMillis()
        LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
        getRpcService()?.rpc(reqRpcParam,
                RpcSuccessCallback("LiveSdkRepo", scope, functionName, startTime, callback),
                RpcFailureCallback("LiveSdkRepo", scope, functionName, startTime, callback))
    }

    //endregion
    //region streamConfig

    suspend fun getStreamConfig(sid: Long, liveBzType: Int): Ko<Lpfm2ClientStreammanageSimply.GetStreamConfigResp> {
        // The stream-config call sends the sid as a string, next to the business type the config
        // is requested for.
        val request = Lpfm2ClientStreammanageSimply.GetStreamConfigReq().apply {
            this.sid = sid.toString()
            this.liveBzType = liveBzType
        }
        val scope = "lpfm2StreamManageSimply"
        val functionName = "getStreamConfig"
        val headers = sid.headersForSid()
        val timeout = 30_000L

        // This uses the same continuation bridge as the other suspend calls. A response or a
        // transport Code resumes the suspended caller.
        val pair = suspendCancellableCoroutine<Pair<Lpfm2ClientStreammanageSimply.GetStreamConfigResp?, Code?>> { cont ->
            val context = getContext()
            val reqRpcParam = RPCParam.Builder(scope).apply {
                setContext(context)
                setFuncName(functionName)
                setHeaders(headers)
                setProtoData(MessageNano.toByteArray(request))
                setRetryTimes(2L)
                setTimeout(timeout)
            }.build()
            val startTime = System.currentTimeMillis()
            LiveSdk.log("LiveSdkRepo", "req $scope $functionName $startTime $request")
            getRpcService()?.rpc(reqRpcParam,
                    ContinuationSuccessCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont, cont),
                    StreamConfigFailCallback("LiveSdkRepo", scope, functionName, startTime,
                            null, cont))
        }
        // wrapResult receives the response, its base and the transport Code. The lambda
        // dereferences pair.first with !!, so it must only run when a response is present.
        return wrapResult(pair.first, pair.first?.base, pair.second) {
            Ko.Success(pair.first!!)
        }
    }

    //endregion

    //builders
    // adds the top sid header to the headers returned by the provider
    fun buildHeaders(topSid: String? = null): Map<String, String> {
        // Starts from whatever map the provider returns, or from a new LinkedHashMap when there is
        // no provider. The lpf_topSid entry is written into that same map, which is then returned.
        val headers = headersProvider?.invoke() ?: LinkedHashMap()
        // A null or empty topSid adds no key. For example, "678" adds lpf_topSid = "678", while ""
        // leaves only the provider's entries.
        if (!topSid.isNullOrEmpty()) {
            headers["lpf_topSid"] = topSid
        }
        return headers
    }

    /**
     * Converts the Long sid to text and delegates to buildHeaders. For example, 42L becomes
     * lpf_topSid = "42".
     */
    fun Long?.headersForSid(): Map<String, String> {
        return buildHeaders(this.toString())
    }

    /**
     * Passes the string straight through, so null or empty strings produce headers with no
     * lpf_topSid key.
     */
    fun String?.headersForTopSid(): Map<String, String> {
        return buildHeaders(this)
    }

    /**
     * Each request method calls this once while building its RPCParam. Without a provider, two
     * requests built in the same millisecond receive the same context text.
     */
    fun getContext(): String {
        return contextProvider?.invoke() ?: System.currentTimeMillis().toString()
    }

}
