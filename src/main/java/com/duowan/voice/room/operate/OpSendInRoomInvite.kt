/*
 * Sends an in-room request for a user to join a mic seat and tracks each invited user's invite
 * status in memory. sendInRoomInvite checks the room state, marks the user as invited, picks a
 * seat, and calls the live SDK's interconnect invite; the response decides which toast, event,
 * callback and report follow. updateLinkInviteStatus writes the shared inviteStatuses map and
 * mirrors the status into the matching entry of ZeusRoom.userLinkLiveData. For INVITED or ACCEPTED
 * it also starts a timer that reverts a still-INVITED user after timeout seconds.
 */
package com.duowan.voice.room.operate

import app.axis.ServiceHub
import app.log.LogUtil
import com.duowan.voice.room.roomlink.LinkInviteStatus
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.link.InviteExtend
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.timerFlow
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.orderreview.PunishNoticeEvent
import com.google.gson.Gson
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import kotlin.time.DurationUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.athena.core.sly.Sly
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/**
 * 房间内上麦邀请
 */
object OpSendInRoomInvite {
    /**
     * Timer length in seconds for invite expiry; starts at 30 and is replaced by the server's
     * timeout on each successful invite, so only timers started after that response use the new
     * value.
     */
    private var timeout = 30
    //邀请状态只做内存缓存
    var inviteStatuses = mutableMapOf<Long,LinkInviteStatus>()
        private set
    /**
     * Returns early with a toast, before any status change or request, if the anchor is absent,
     * the user is already on a mic, or no seat is empty.
     */
    fun sendInRoomInvite(
        userInfo: GirgirUser.UserInfo,
        inviteSouceType:Int?,
        position: Int?,
        repalceUid: Long? = 0L,
        callback: IDataCallback<Int>? = null,
        isQuickJoin:Boolean? = false,
        isFree : Boolean? = true,
    ){
        LogUtil.info("Zeus", "sendInRoomInvite user = $userInfo")
        if(!ZeusHelper.isAnchorInRoom()){
            ToastUtils.showToastRes(R.string.room_invite_tips_when_owuser_leave)
            LogUtil.info("Zeus", "sendInRoomInvite 房主已离开，不能上麦哦")
            return
        }
        if (ZeusRoom.isUserOnMic(userInfo.uid)) {
            ToastUtils.showToastRes(R.string.room_profilecardtips2)
            return
        }

        if (!ZeusRoom.hasEmptySeat()) {
            ToastUtils.showShortToast("麦位已满")
            return
        }

        // A user whose status is ACCEPT becomes ACCEPTED; any other status becomes INVITED. Either
        // way the expiry timer starts here with the current timeout, before the server replies.
        updateLinkInviteStatus(userInfo.uid,if(inviteStatuses[userInfo.uid] == LinkInviteStatus.ACCEPT) LinkInviteStatus.ACCEPTED else LinkInviteStatus.INVITED)
        val isRoomVideo = (ZeusRoom.getRoomInfo()?.baseInfo?.mode ?: 1) == 2
        // 视频房且 1 号麦未在使用时，邀请到 1 号麦
        val micId = if(isRoomVideo){
            val micInfo = ZeusRoom.findMicStreamInfo(1);
            if(micInfo?.status != 1) 1 else position
        }else position
        // A null seat is sent as 0.
        val iPos = micId?:0
        // A null source type defaults to 1; isFree goes through BooleanUtils.isTrue before
        // serialization.
        val extend  = Gson().toJson(InviteExtend(inviteSouceType
            ?:1, isFree = BooleanUtils.isTrue(isFree)))
        LogUtil.info("Zeus", "sendInviteReq inviteUid${userInfo.uid} sid${ZeusSession.sid} position${position}liveMode${
            ZeusHelper.getMediaType()} replaceUid$repalceUid extend$extend")
        // The session sid is passed twice, and media type 2 maps to 0 while any other value maps
        // to 1.
        LiveSdk.liveCore.getInterconnectApi()
            .inviteInterconnect(
                ZeusSession.sid,
                userInfo.uid,
                ZeusSession.sid,
                intArrayOf(iPos),
                ZeusRoom.getBusinessType().value,
                if (ZeusHelper.getMediaType() == 2) 0 else 1,
                false,
                extend,
                object :
                    ILiveCallback<Lpfm2ClientInterconnect.InviteInterconnectResp> {
                    // Request failures are forwarded to the caller's callback and shown as a
                    // toast; nothing is reported in this path.
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        callback?.onDataNotAvailable(errorCode, desc)
                        LogUtil.info("Zeus", "sendInRoomInvite errorCode$errorCode${desc}")
                        ToastUtils.showShortToast(desc)
                    }

                    override fun onDataLoaded(result: Lpfm2ClientInterconnect.InviteInterconnectResp) {
                        LogUtil.info(
                            "Zeus",
                            "sendInRoomInvite resp message = ${result.baseResp.message}"
                        )


                        // The caller's callback is invoked only for code 0; other codes only
                        // produce a toast or punish event.
                        when (val resultCode = result.baseResp.code) {
                            0 -> {
                                // Saved for later updateLinkInviteStatus calls.
                                timeout = result.timeout
                                callback?.onDataLoaded(result.baseResp.code)
                                LogUtil.info("Zeus", "sendInRoomInvite resp = $result")
                                ServiceHub.AxisServices.getService(IReportCode::class.java)?.report(
                                    uri = ReportCodeURI.INVITE_TO_LINK,
                                    code = "1000"
                                )
                                when (result.baseResp.code) {
                                    18005 -> {
                                        ToastUtils.showShortToast("连麦已经建立，取消失败")
                                    }
                                    18002 -> {
                                        ToastUtils.showShortToast("被邀请用户正在连麦中")
                                    }
                                    18001 -> {
                                        ToastUtils.showShortToast("用户已被邀请")
                                    }
                                    else -> {
                                        // A null isQuickJoin also skips the toast, since only an
                                        // explicit false shows it.
                                        if(isQuickJoin == false)
                                            ToastUtils.showToastRes(R.string.live_invite_send)
                                    }
                                }
                            }
                            1 -> {
                                ToastUtils.showToastRes(R.string.room_repeat_invite)
                            }
                            6 -> {
                                ToastUtils.showToastRes(R.string.room_profilecardtips2)
                            }
                            100 -> {
                                ToastUtils.showToastRes(R.string.room_invite_fail_update_version)
                            }
                            // Codes 18204 and 18205 post a PunishNoticeEvent carrying the server's
                            // showMessage instead of a toast.
                            18204 -> {
                                Sly.post(PunishNoticeEvent("", result.baseResp.showMessage))
                            }

                            18205 -> {
                                Sly.post(PunishNoticeEvent("", result.baseResp.showMessage))
                            }
                            else -> {
                                ToastUtils.showShortToast(result.baseResp.message)
                            }
                        }
                        // Runs for every server response, including success, so code 0 reports
                        // "10040" after "1000", and code 1 reports "10041".
                        ServiceHub.AxisServices.getService(IReportCode::class.java)?.report(
                            uri = ReportCodeURI.INVITE_TO_LINK,
                            code = "1004${result.baseResp.code}"
                        )
                    }
                })
    }

    /**
     * Safe to call again from its own timer, since the INVITE status it sets there starts no new
     * timer.
     */
    fun updateLinkInviteStatus(uid: Long, status: LinkInviteStatus) {
        when(status){
            LinkInviteStatus.INVITED,LinkInviteStatus.ACCEPTED -> {
                // 超时后仍是已邀请状态则恢复为可邀请
                GlobalScope.launch(Dispatchers.IO) {
                    // The timer length is read now, so a later change to timeout does not affect a
                    // timer already running.
                    timerFlow(timeout.toLong(),DurationUnit.SECONDS)
                        .flowOn(Dispatchers.IO)
                        .map {
                            // Only INVITED expires; an ACCEPTED user, or one whose key was already
                            // removed, is left unchanged when the timer ends.
                            val curStatus = inviteStatuses.get(uid)
                            if (curStatus != null && curStatus == LinkInviteStatus.INVITED) {
                                updateLinkInviteStatus(uid, LinkInviteStatus.INVITE)
                            }
                        }
                        .flowOn(Dispatchers.Main)
                        .launchIn(this)
                }
            }
            else -> {
            }
        }
        // Example: uid 42 set to INVITED stores 42 → INVITED; after 30 seconds still INVITED, the
        // call with INVITE removes key 42.
        if(status == LinkInviteStatus.INVITE)inviteStatuses.remove(uid) else inviteStatuses[uid] = status
        // Without a current list or a matching uid, only the map is updated.
        val userInfoList = ZeusRoom.userLinkLiveData.value ?: return
        val match = userInfoList.firstOrNull { it.userInfo.uid == uid } ?: return
        match.status = status
        // Assigns the same list back so its observers see the in-place status change on the
        // matched entry.
        ZeusRoom.userLinkLiveData.value = ZeusRoom.userLinkLiveData.value
    }
}
