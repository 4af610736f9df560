/*
 * Sends the broadcasting requests of the live platform by wrapping each protobuf request in a
 * ServiceReq that names a server and a function, then handing it to ServiceUtils. Every method
 * follows the same steps: set mReqParam, set mFunctionName, set mServerName, then send. The older
 * calls use send and cast their callback to IMessageCallback, while the later ones use sendNoRetry
 * and pass the callback unchanged. Only reportLivePublishMediaParam is addressed to the
 * lpfHeartbeat server; all other calls go to lpfMedia. editLiveInfo and
 * updateUserAudioControlStatus build their request from plain arguments instead of taking a
 * prebuilt one.
 */
package tv.athena.live.component.business.broadcasting.repository

import com.yy.liveplatform.proto.nano.LpfHeartbeat.ReportLivePublishMediaParamReq
import com.yy.liveplatform.proto.nano.LpfHeartbeat.ReportLivePublishMediaParamResp
import com.yy.liveplatform.proto.nano.LpfMedia.ChangeLiveRoomTypeReq
import com.yy.liveplatform.proto.nano.LpfMedia.ChangeLiveRoomTypeResp
import com.yy.liveplatform.proto.nano.LpfMedia.CheckLivePermissionReq
import com.yy.liveplatform.proto.nano.LpfMedia.CheckLivePermissionResp
import com.yy.liveplatform.proto.nano.LpfMedia.EditLiveInfoReq
import com.yy.liveplatform.proto.nano.LpfMedia.EditLiveInfoResp
import com.yy.liveplatform.proto.nano.LpfMedia.EndLiveReq
import com.yy.liveplatform.proto.nano.LpfMedia.EndLiveResp
import com.yy.liveplatform.proto.nano.LpfMedia.LiveHeartbeatReq
import com.yy.liveplatform.proto.nano.LpfMedia.LiveHeartbeatResp
import com.yy.liveplatform.proto.nano.LpfMedia.StartLiveReq
import com.yy.liveplatform.proto.nano.LpfMedia.StartLiveResp
import com.yy.liveplatform.proto.nano.LpfMedia.StreamPushCDNReq
import com.yy.liveplatform.proto.nano.LpfMedia.StreamPushCDNResp
import com.yy.liveplatform.proto.nano.LpfMedia.SwitchLiveModeReq
import com.yy.liveplatform.proto.nano.LpfMedia.SwitchLiveModeResp
import com.yy.liveplatform.proto.nano.LpfMedia.UpdateMediaTypeReq
import com.yy.liveplatform.proto.nano.LpfMedia.UpdateMediaTypeResp
import com.yy.liveplatform.proto.nano.LpfMedia.UpdateUserAudioControlStatusReq
import com.yy.liveplatform.proto.nano.LpfMedia.UpdateUserAudioControlStatusResp
import tv.athena.live.utils.ServiceUtils
import tv.athena.live.utils.ServiceUtils.ServiceReq
import tv.athena.live.utils.ServiceUtils.SvcResultCusRetryCallBack
import tv.athena.service.api.IMessageCallback

object BroadcastRepository {

    /**
     * Used as mServerName by every method here except reportLivePublishMediaParam.
     */
    const val FUNC_MEDIA_SERVER_NAME = "lpfMedia"

    const val FUNC_START_LIVE = "startLive"
    const val FUNC_END_LIVE = "endLive"
    const val FUNC_LIVE_HEARTBEAT = "liveHeartbeat"
    const val FUNC_GET_LIVE_TOKEN = "getLiveToken"
    const val FUNC_CHECK_LIVE_PERMISSION = "checkLivePermission"
    const val FUNC_CHANGE_LIVE_ROOM_TYPE = "changeLiveRoomType"
    const val FUNC_CHANGE_LIVE_MEDIA_TYPE = "updateMediaType"
    /**
     * Despite the FUNC_ prefix, this value is used as a server name, not as a function name.
     */
    const val FUNC_LPF_HEARTBEAT = "lpfHeartbeat"


    const val FUNC_STREAM_PUSH_CDN = "streamPushCDN"

    const val FUNC_REPORT_LIVE_PUBLISH_MEDIA_PARAM = "reportLivePublishMediaParam"

    const val FUNC_SWITCH_LIVE_MODE = "switchLiveMode"
    const val FUNC_EDIT_LIVE_INFO = "editLiveInfo"

    const val FUNC_UPDATE_USER_AUDIO_CONTROL_STATUS = "updateUserAudioControlStatus"


    /**
     * 开启直播
     * @param req 开启直播请求参数
     */
    fun startLive(
        req: StartLiveReq,
        callback: SvcResultCusRetryCallBack<StartLiveResp>
    ) {
        // All three fields are set before the request is sent; the request carries only what is
        // assigned here.
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_START_LIVE
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        // send() takes an IMessageCallback, so the callback is cast.
        // The generic argument is not checked at runtime.
        ServiceUtils.send(
            serviceReq,
            callback as IMessageCallback<StartLiveResp>
        )
    }

    /**
     * 关闭直播请求
     * @param req 请求类
     * @param callback 回调
     */
    fun endLiveReq(
        req: EndLiveReq,
        callback: SvcResultCusRetryCallBack<EndLiveResp>
    ) {
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_END_LIVE
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        // Like startLive, this goes through send rather than sendNoRetry, with the same unchecked
        // cast of the callback.
        ServiceUtils.send(
            serviceReq,
            callback as IMessageCallback<EndLiveResp>
        )
    }


    @Deprecated("目前版本已经合并了心跳")
    fun startLiveHeartbeat(
        req: LiveHeartbeatReq,
        callback: IMessageCallback<LiveHeartbeatResp>
    ) {
        // Forwards both arguments unchanged, so it behaves exactly like ping.
        ping(
            req,
            callback
        )
    }


    @Deprecated("目前版本已经合并了心跳")
    private fun ping(
        req: LiveHeartbeatReq,
        callback: IMessageCallback<LiveHeartbeatResp>
    ) {
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_LIVE_HEARTBEAT
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        // The callback is already an IMessageCallback here, so unlike the other send calls it
        // needs no cast.
        ServiceUtils.send(
            serviceReq,
            callback
        )
    }

    /**
     * 检查当前用户直播权限
     * @param req
     * @param callback
     */
    fun checkLivePermission(
        req: CheckLivePermissionReq,
        callback: SvcResultCusRetryCallBack<CheckLivePermissionResp>
    ) {
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_CHECK_LIVE_PERMISSION
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        // The permission check uses send with the cast callback, the same path as startLive and
        // endLiveReq.
        ServiceUtils.send(
            serviceReq,
            callback as IMessageCallback<CheckLivePermissionResp>
        )
    }

    /**
     * 更改房间类型
     * @param req
     * @param callback
     */
    fun changeLiveRoomType(
        req: ChangeLiveRoomTypeReq,
        callback: SvcResultCusRetryCallBack<ChangeLiveRoomTypeResp>
    ) {
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_CHANGE_LIVE_ROOM_TYPE
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        // The function name sent is "changeLiveRoomType", on the lpfMedia server.
        ServiceUtils.send(serviceReq, callback as IMessageCallback<ChangeLiveRoomTypeResp>)
    }


    fun changeLiveMediaType(
        req: UpdateMediaTypeReq,
        callback: SvcResultCusRetryCallBack<UpdateMediaTypeResp>
    ) {
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        // The constant's name differs from the function it sends: the server receives
        // "updateMediaType", not a name containing "change".
        serviceReq.mFunctionName = FUNC_CHANGE_LIVE_MEDIA_TYPE
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        ServiceUtils.send(serviceReq, callback as IMessageCallback<UpdateMediaTypeResp>)
    }

    fun reportLivePublishMediaParam(
        req: ReportLivePublishMediaParamReq,
        callback: SvcResultCusRetryCallBack<ReportLivePublishMediaParamResp>
    ) {
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_REPORT_LIVE_PUBLISH_MEDIA_PARAM
        // The server name is FUNC_LPF_HEARTBEAT instead of the media server, so this request goes
        // to "lpfHeartbeat" with the function "reportLivePublishMediaParam".
        serviceReq.mServerName = FUNC_LPF_HEARTBEAT
        // sendNoRetry takes the SvcResultCusRetryCallBack directly, so no cast is needed here or
        // in the methods below.
        ServiceUtils.sendNoRetry(serviceReq, callback)
    }

    /**
     * 推流cdn功能通知接口
     */
    fun streamPushCDNReq(
        req: StreamPushCDNReq,
        callback: SvcResultCusRetryCallBack<StreamPushCDNResp>
    ) {
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_STREAM_PUSH_CDN
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        // Uses sendNoRetry like the report call above, but it targets the lpfMedia server.
        ServiceUtils.sendNoRetry(serviceReq, callback)
    }


    /**
     * 设置直播主播连线模式
     */
    fun switchLiveModeReq(
        req: SwitchLiveModeReq,
        callback: SvcResultCusRetryCallBack<SwitchLiveModeResp>
    ) {
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_SWITCH_LIVE_MODE
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        // Goes through sendNoRetry to lpfMedia with the function name "switchLiveMode"; the
        // callback is passed without a cast.
        ServiceUtils.sendNoRetry(serviceReq, callback)


    }


    /**
     * 方向播更新直播名称和封面
     */
    fun editLiveInfo(
        sid: Long,
        title: String,
        uploadCoverUrl: String,
        callback: SvcResultCusRetryCallBack<EditLiveInfoResp>
    ) {
        // The request is built here, so callers pass only the sid, title and cover URL; the values
        // are copied as given, with no checks.
        val req = EditLiveInfoReq()
        req.sid = sid
        req.title = title
        req.uploadCoverUrl = uploadCoverUrl
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_EDIT_LIVE_INFO
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        ServiceUtils.sendNoRetry(serviceReq, callback)
    }


    /**
     * 更新用户音频控制状态
     */
    fun updateUserAudioControlStatus(
        sid: Long,
        uid: Long,
        op: Int,
        businessType: Int,
        callback: SvcResultCusRetryCallBack<UpdateUserAudioControlStatusResp>
    ) {
        // op and businessType are copied into the request without any range check here; their
        // meaning is defined by the server's protocol.
        val req = UpdateUserAudioControlStatusReq()
        req.sid = sid
        req.uid = uid
        req.op = op
        req.businessType = businessType

        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_UPDATE_USER_AUDIO_CONTROL_STATUS
        serviceReq.mServerName = FUNC_MEDIA_SERVER_NAME
        // As with editLiveInfo, the callback goes straight to sendNoRetry, and any result arrives
        // only through it.
        ServiceUtils.sendNoRetry(serviceReq, callback)
    }

}
