/*
 * Builds an invite-enter-room request from the constructor's values and sends it through
 * GirGirRpcService. The caller is answered once per call with an InviteEnterRoomResp, whether the
 * call succeeds or fails. On success, a response without a status gets a status of 200. On
 * failure, a fresh response carries the fail result's code and message, so callers read the
 * outcome from the status alone.
 */
package com.dorvarex.girgir.share

import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.nano.GirgirLiveplay
import log.LogUtil
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * Invites [inviteeUid] into the room [sid] (0: the inviter's current room) from the in-app share
 * list named by [source]. A failed request answers a response whose status carries the failure.
 */
class InviteMsgReq(private val inviteeUid: Long, private val sid: Long?, private val source: String) {

    fun send(callback: (GirgirLiveplay.InviteEnterRoomResp) -> Unit) {
        val request = RpcRequest<GirgirLiveplay.InviteEnterRoomReq>().apply {
            setServerName("girgirLivePlay")
            setFunctionName("inviteEnterRoom")
            setReqParam(GirgirLiveplay.InviteEnterRoomReq().also {
                it.sid = sid ?: 0L
                it.inviteeUid = inviteeUid
            })
        }
        LogUtil.info("InviteMsgReq", "invite $inviteeUid from $source")
        GirGirRpcService.sendRequest(request, object : IMessageCallback<GirgirLiveplay.InviteEnterRoomResp> {
            override fun get() = GirgirLiveplay.InviteEnterRoomResp()

            override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.InviteEnterRoomResp>) {
                val rsp = response.message
                // Fills only a missing status with 200, so a success reply always carries a status
                // the caller can read; a status the server set is kept as sent.
                if (rsp.status == null) rsp.status = GirgirLiveplay.CommonStatus().also { it.status = 200 }
                callback(rsp)
            }

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                callback(GirgirLiveplay.InviteEnterRoomResp().also {
                    // The exception is not passed on; only the fail result's code and message
                    // reach the caller.
                    it.status = GirgirLiveplay.CommonStatus().also { s -> s.status = res.code; s.msg = res.message }
                })
            }
        })
    }
}
