/*
 * Sends live interconnect requests to a remote service through ServiceUtils. Each public method
 * wraps one protobuf request in a new ServiceUtils.ServiceReq. It sets the request message, a
 * function name from the string fields below and a server name, then passes the request and the
 * caller's callback to ServiceUtils.send. The class keeps no state besides these constant strings,
 * so calls can come in any order, and each reply reaches the caller only through its typed
 * callback.
 */
package tv.athena.live.component.business.link_mic.repository

import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfMedia
import tv.athena.live.utils.ServiceUtils

class LinkMicRepository {
    /**
     * Server name used by every method except getLiveToken, which writes the same value as a
     * literal, so changing it here does not move getLiveToken.
     */
    private val serviceName: String = "lpfMedia"

    /**
     * The string values, not the property names, are what the server sees, and their casing
     * differs: for example, getApplyconnectList holds "getApplyConnectList". Copy values exactly
     * when adding a call.
     */
    private val getInterConnectUserList: String = "getInterconnectUserList"

    private val updateInviteSwitch: String = "updateInviteSwitch"
    private val getInviteSwitch: String = "getInviteSwitch"
    private val inviteLiveInterConnect: String = "inviteLiveInterconnect"
    private val batchInviteLiveInterconnect: String = "batchInviteLiveInterconnect"
    private val inviteLiveInterConnectUnicast: String = "inviteLiveInterconnectUnicast"         //单播：邀请
    private val replyInviteLiveInterConnect: String = "replyInviteLiveInterconnect"             //被邀请方回复
    private val inviteLiveInterConnectResultUnicast: String = "inviteLiveInterconnectResultUnicast"  //推送邀请结果
    private val closeLiveInterConnect: String = "closeLiveInterconnect"                         //主播断开连线
    private val liveInterConnectEndUnicast: String = "liveInterconnectEndUnicast"               //单播：连线断开
    private val liveInterConnectHeartbeat: String = "liveInterconnectHeartbeat"                //心跳

    private val applyConnect: String = "applyConnect"   //副播上麦跨房
    private val getApplyconnectList: String = "getApplyConnectList"   //获取上麦列表
    private val opLivePosition: String = "opLivePosition"
    private val directLiveInterconnect: String = "directLiveInterconnect"
    private val getInviteLiveInterconnect: String = "getInviteLiveInterconnect"   //获取房间邀请广播列表

    /**
     * Inside apply, req still names the parameter, because the local req is not in scope in its
     * own initializer; the local then shadows it for the send call. Nothing is returned, and the
     * GetInterconnectUserListResp arrives only through callback.
     */
    fun getInterConnectUserListReq(req: LpfLiveinterconnect.GetInterconnectUserListReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.GetInterconnectUserListResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = getInterConnectUserList
            mServerName = serviceName
        }

        ServiceUtils.send(req, callback)
    }

    fun updateInviteSwitch(req: LpfLiveinterconnect.UpdateInviteSwitchResp, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.UpdateInviteSwitchResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = updateInviteSwitch
            mServerName = serviceName
        }

        ServiceUtils.send(req, callback)
    }

    fun getInviteSwitchReq(req: LpfLiveinterconnect.GetInviteSwitchReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.GetInviteSwitchResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = getInviteSwitch
            mServerName = serviceName
        }

        ServiceUtils.send(req, callback)
    }

    /**
     * Invites through function "inviteLiveInterconnect"; the batch variant below uses its own
     * request type and the function name "batchInviteLiveInterconnect".
     */
    fun inviteLiveInterConnectReq(req: LpfLiveinterconnect.InviteLiveInterconnectReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.InviteLiveInterconnectResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = inviteLiveInterConnect
            mServerName = serviceName
        }
        ServiceUtils.send(req, callback)
    }

    fun batchInviteLiveInterconnectReq(req: LpfLiveinterconnect.BatchInviteLiveInterconnectReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.BatchInviteLiveInterconnectResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = batchInviteLiveInterconnect
            mServerName = serviceName
        }
        ServiceUtils.send(req, callback)
    }

    fun replyInviteLiveInterConnectReq(req: LpfLiveinterconnect.ReplyInviteLiveInterconnectReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = replyInviteLiveInterConnect
            mServerName = serviceName
        }

        ServiceUtils.send(req, callback)
    }

    fun closeLiveInterConnectReq(req: LpfLiveinterconnect.CloseLiveInterconnectReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.CloseLiveInterconnectResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = closeLiveInterConnect
            mServerName = serviceName
        }
        ServiceUtils.send(req, callback)
    }

    /**
     * Sends one heartbeat per call; the class holds no timer, so any repetition has to come from
     * the caller.
     */
    fun liveInterConnectHeartBeatReq(req: LpfLiveinterconnect.LiveInterconnectHeartbeatReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.LiveInterconnectHeartbeatResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = liveInterConnectHeartbeat
            mServerName = serviceName
        }
        ServiceUtils.send(req, callback)
    }

    fun sendApplyConnectReq(req: LpfLiveinterconnect.ApplyConnectReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.ApplyConnectResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = applyConnect
            mServerName = serviceName
        }
        ServiceUtils.send(req, callback)
    }

    fun getApplyConnectListReq(req: LpfLiveinterconnect.GetApplyConnectListReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.GetApplyConnectListResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = getApplyconnectList
            mServerName = serviceName
        }
        ServiceUtils.send(req, callback)
    }

    /**
     * Unlike the other methods, this one uses LpfMedia request and response types and literal
     * function and server names. Because serviceName is also "lpfMedia", it reaches the same
     * server.
     */
    fun getLiveToken(req: LpfMedia.GetLiveTokenReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfMedia.GetLiveTokenResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = "getLiveToken"
            mServerName = "lpfMedia"
        }
        ServiceUtils.send(req, callback)
    }

    /**
     * Like every method here, it builds a new ServiceReq per call, so concurrent calls share no
     * request object.
     */
    fun opLivePositionReq(req: LpfLiveinterconnect.OpLivePositionReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.OpLivePositionResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = opLivePosition
            mServerName = serviceName
        }
        ServiceUtils.send(req, callback)
    }

    /**
     * Sent as its own function, "directLiveInterconnect", separate from the invite and reply calls
     * above.
     */
    fun directLiveInterconnectReq(req: LpfLiveinterconnect.DirectLiveInterconnectReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.DirectLiveInterconnectResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = directLiveInterconnect
            mServerName = serviceName
        }
        ServiceUtils.send(req, callback)
    }

    /**
     * Sends "getInviteLiveInterconnect", which is not the same as inviteLiveInterConnectReq's
     * "inviteLiveInterconnect"; mixing them up calls a different server function.
     */
    fun getInviteLiveInterconnectReq(req: LpfLiveinterconnect.GetInviteLiveInterconnectReq, callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.GetInviteLiveInterconnectResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mReqParam = req
            mFunctionName = getInviteLiveInterconnect
            mServerName = serviceName
        }
        ServiceUtils.send(req, callback)
    }
}
