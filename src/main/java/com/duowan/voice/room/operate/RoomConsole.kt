/*
 * Acts as the room's single entry point for link and mic operations. Most calls either delegate to
 * a dedicated operation class, often a new instance per call, or talk to LinkRepository and
 * LiveSdk directly. The shared state is the LiveData on ZeusRoom and the sid on ZeusSession:
 * several calls disable the room UI through roomEnabledLiveData or use muteStateLiveData as a busy
 * flag. startLive and closeLink call back into this object through OpStartLive.
 */
package com.duowan.voice.room.operate

import com.duowan.voice.room.RoomReporter
import com.duowan.voice.room.roomlink.LinkInviteStatus
import com.duowan.voice.videochat.link.LinkRepository
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.manager.LiveSdkService
import com.duowan.voice.zeus.manager.SeatTypeManager
import com.duowan.voice.zeus.manager.ZeusMicManager
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.isTrue
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import kotlinx.coroutines.launch
import log.LogUtil
import tv.athena.live.LiveCallback
import tv.athena.livesdk.LiveSdk
import auth.UserSession

object RoomConsole {

    /**
     * 加入房间
     */
    suspend fun joinRoom(password: String? = "") {
        LogUtil.info("Zeus", "joinRoom ")
        OpJoinRoom.joinRoom(password)
    }

    /**
     * Despite its name, this only reloads the list of users applying to link.
     */
    fun stopLinking() = LinkUserListLoader().loadApplyUsers()

    /**
     * 获取房间的互动状态
     */
    fun loadLinkState(callback: IDataCallback<Int>? = null) {
        // Only the failure callback turns the UI back on here; success just forwards the data.
        ZeusRoom.roomEnabledLiveData.value = false // 限制UI在请求房间信息状态时，不能操作UI
        LinkRepository.queryLinkState(ZeusSession.sid, object : IDataCallback<Int> {
            override fun onDataLoaded(data: Int) {
                callback?.onDataLoaded(data)
            }
            override fun onDataNotAvailable(code: Int, desc: String) {
                callback?.onDataNotAvailable(code, desc)
                ZeusRoom.roomEnabledLiveData.value = true
            }
        })
    }

    fun takeMic(mediaType: Int?, audioStatus: Int?) {
        // The mute state doubles as an in-progress flag, so a second call while it is true does
        // nothing.
        if (ZeusRoom.muteStateLiveData.value.isTrue()) {
            LogUtil.info("Zeus", "user ${UserSession.getUid()} already linking, ignored")
            return
        }
        // The flag is set before launching so that calls arriving before the coroutine runs are
        // rejected. Nothing in this method clears it again.
        ZeusRoom.muteStateLiveData.value = true
        LiveSdk.instance.coroutineScope().launch {
            // A null mediaType defaults to 3 and a null audioStatus defaults to 0.
            LiveSdkService.takeMic(ZeusSession.sid, UserSession.getUid(), mediaType ?: 3, ZeusRoom.businessType.value, audioStatus ?: 0)
        }
    }

    /**
     * 开始直播
     */
    suspend fun startLive(
        title: String,
        coverUrl: String,
        channelType: Int,
        mediaType: Int,
        needRequestChangeSeatType: Boolean
    ) = OpStartLive().startLive(title, coverUrl, channelType, mediaType, needRequestChangeSeatType)

    /**
     * Accepts an invite by delegating to LinkInviteAcceptor; isFree defaults to false.
     */
    fun sendLinkInvite(recieveLinkInviteUnicastData: Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast?, reApplyIfTimeout: Boolean?, isFree: Boolean? = false) = LinkInviteAcceptor().acceptInvite(recieveLinkInviteUnicastData, reApplyIfTimeout, isFree)

    /**
     * 发起互动请求
     */
    fun applyLink(applyPosition: Int? = 0, applyFrom: String? = "") = OpApplyLink().apply(applyPosition, applyFrom)

    /**
     * Declines an invite from the inviting user and clears the pending interconnect info.
     */
    fun refuseInvite(recieveLinkInviteUnicastData: Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast, isFree: Boolean) {
        LogUtil.info("Zeus", "refuseInvite unicast $recieveLinkInviteUnicastData")
        RoomReporter.reportTimedResult("2", 0L)
        // The room UI is disabled before the reply is sent, and this method does not re-enable it.
        ZeusRoom.roomEnabledLiveData.value = false
        // The reply is false, meaning refused. When the invite carries no mode types,
        // intArrayOf(0) is sent instead.
        LiveSdk.instance.getRepo().replyInviteInterconnect(recieveLinkInviteUnicastData.inviteUserInfo.uid,
                false, recieveLinkInviteUnicastData.inviteUserInfo,
                ZeusRoom.businessType.value,
                recieveLinkInviteUnicastData.modeTypes ?: intArrayOf(0), 0, isFree, "", null
        )
        ZeusRoom.interconnectLiveData.value = null // 可为空互动信息
    }

    /** Withdraws the user's application for a seat. */
    fun cancelApply() = LinkRepository.cancelApplyLiveInterConnect(ZeusSession.sid, null)

    fun sendInRoomInvite(uid: Long, status: LinkInviteStatus) = OpSendInRoomInvite.updateLinkInviteStatus(uid, status)

    fun closeMic() = ZeusMicManager.operateMic()


    fun openMic() = ZeusMicManager.operateCamera()

    /**
     * isFinishActivity is nullable and defaults to false; OpStartLive passes its failure flag
     * here.
     */
    fun closeLink(uid: Long, isFinishActivity: Boolean? = false, callback: LiveCallback? = null) = OpCloseLink().closeLink(uid, isFinishActivity, callback)

    fun checkLinkStatus(block: (Boolean) -> Unit, currentRoleType: Int) = LinkApplyManager().applyLink(block, currentRoleType)

    fun updateSeatStatus(seatPosition: Int, result: ((Boolean) -> Unit)? = null) = SeatStatusUpdater().update(seatPosition, result)

    /**
     * Applies a seat type through a fresh SeatTypeManager; needRequest defaults to false.
     */
    fun requestSeatType(seatType: Int, needRequest: Boolean? = false) = SeatTypeManager().apply(seatType, needRequest)
}
