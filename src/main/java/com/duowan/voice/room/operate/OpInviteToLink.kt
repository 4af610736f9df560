/*
 * Puts a user onto a mic link and reports the outcome through an optional IDataCallback. A
 * KTV-room check first blocks the invite when the anchor is not in the room and the current user
 * is not on mic. Inviting oneself calls LiveSdkService.sendInvite in a coroutine and, on success,
 * marks the user LINKING through RoomConsole. Inviting someone else first checks whether that user
 * is text-disabled. It then passes to inviteToLinkFor, which loads the user's info and, depending
 * on userStatus, either marks the user INVITED or hands off to OpSendInRoomInvite.
 */
package com.duowan.voice.room.operate

import auth.UserSession
import axis.ServiceHub
import com.duowan.voice.room.roomlink.LinkInviteStatus
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.manager.LiveSdkService
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.profile.api.IUserService
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import kotlinx.coroutines.launch
import log.LogUtil
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.Ko
import tv.athena.livesdk.LiveSdk

object OpInviteToLink {
    fun inviteToLink(
        uid: Long,
        inviteSouceType: Int? = 1,
        invitePosition: Int? = 0,
        repalceUid: Long? = 0L,
        callback: IDataCallback<Int>? = null,
        isQuickJoin: Boolean? = false,
        isFree: Boolean? = true
    ) {
        LogUtil.i("Zeus", "inviteToLink")
        if (ZeusRoom.businessType.isKtvRoom()) {
            // Both conditions must fail to block the invite: if the anchor is present or the
            // current user is already on mic, it continues.
            if (!ZeusHelper.isAnchorInRoom() && !ZeusHelper.isSelfOnMic()) {
                ToastUtils.showToastRes(R.string.room_ktv_apply_when_owuser_leave)
                LogUtil.i("Zeus", "applyLink 房主已离开，不能上麦哦")
                // The callback gets -1 with an empty message before returning.
                callback?.onDataNotAvailable(-1, "")
                return
            }
        }

        if (uid == UserSession.currentUid) {
            LogUtil.i("Zeus", "inviteToLink startLive 邀请自己直接startLive")
            val position = mutableListOf<Int>()
            // Admins and hosts always get position 1. So do others when the room mode is 2 (video)
            // and mic 1's micStatus is missing or not 1. Otherwise invitePosition is used, with null becoming 0.
            val selectPosition = if (ZeusHelper.isSelfAdminOrHost()) {
                1
            } else if (ZeusRoom.getRoomInfo()?.baseInfo?.mode == 2 && ZeusRoom.findMicStreamInfo(1)?.micStatus?.takeIf { it == 1 } == null)   {
                1
            } else {
                invitePosition
            }
            position.add(selectPosition ?: 0)
            LiveSdk.instance.coroutineScope().launch {
                // The third argument is 0 when getMediaType() returns 2 and 1 for any other value.
                // For example, a media type of 1 sends 1.
                val result = LiveSdkService.sendInvite(
                    ZeusSession.currentSid(),
                    uid,
                    if (ZeusHelper.getMediaType() == 2) 0 else 1,
                    ZeusRoom.businessType.value
                )
                // A result that is neither Success nor Failure reaches no callback.
                if (result is Ko.Success) {
                    RoomConsole.sendInRoomInvite(uid, LinkInviteStatus.LINKING)
                    ToastUtils.showToastRes(R.string.link_take_mic_toast)
                    callback?.onDataLoaded(0)
                } else if (result is Ko.Failure) {
                    callback?.onDataNotAvailable(result.errorCode, result.errorMessage)
                }
            }
        } else {
            // The invite continues only when this check returns data. On error the failure is
            // passed to the callback.
            LiveSdk.instance.getRepo().isUserTextDisabled(
                ZeusSession.currentSid().toString(), uid,
                object : ILiveCallback<Lpfm2ClientChannel.IsUserTextDisabledResp> {
                    override fun onDataLoaded(result: Lpfm2ClientChannel.IsUserTextDisabledResp) {
                        // A disabled user only gets a toast; callback is not invoked on this path.
                        if (result.disabled) {
                            ToastUtils.showToastRes(R.string.room_userbannedcantinvite)
                        } else {
                            inviteToLinkFor(uid, inviteSouceType, invitePosition, repalceUid, callback, isQuickJoin, isFree)
                        }
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        callback?.onDataNotAvailable(errorCode, desc)
                    }

                }
            )
        }
    }

    /**
     * Runs only after the text-disabled check passes. It looks up the single invited uid and picks
     * the invite path from that user's userStatus.
     */
    private fun inviteToLinkFor(
        uid: Long,
        inviteSouceType: Int?,
        invitePosition: Int?,
        repalceUid: Long?,
        callback: IDataCallback<Int>?,
        isQuickJoin: Boolean?,
        isFree: Boolean?
    ) {
        // If IUserService is not registered, the safe call skips the lookup, and neither the
        // report nor the callback happens.
        ServiceHub.getService(IUserService::class.java)?.getUserInfos(
            longArrayOf(uid),
            object : IDataCallback<List<GirgirUser.UserInfo>> {
                // A failed lookup is reported under INVITE_TO_LINK, but the caller's callback is
                // not notified.
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    ServiceHub.getService(IReportCode::class.java)
                        ?.report(ReportCodeURI.INVITE_TO_LINK, "1001")
                }

                override fun onDataLoaded(result: List<GirgirUser.UserInfo>) {
                    // Only the first entry is read, since one uid was requested; an empty list
                    // makes result[0] throw.
                    val inviteUserInfo = result[0]
                    when (inviteUserInfo.userStatus) {
                        // Statuses 1 and 3 only mark the user as invited
                        1, 3 -> {
                            RoomConsole.sendInRoomInvite(
                                inviteUserInfo.uid,
                                LinkInviteStatus.INVITED
                            )
                            // The toast appears only when isQuickJoin is exactly false; both true
                            // and null skip it.
                            if (isQuickJoin == false)
                                ToastUtils.showToastRes(R.string.live_invite_send)
                        }
                        // Status 2 and every unlisted status go to OpSendInRoomInvite with
                        // identical arguments, so the two branches behave the same.
                        2 -> {
                            OpSendInRoomInvite.sendInRoomInvite(
                                inviteUserInfo,
                                inviteSouceType,
                                invitePosition,
                                repalceUid,
                                callback,
                                isQuickJoin,
                                isFree
                            )
                        }
                        else -> {
                            OpSendInRoomInvite.sendInRoomInvite(
                                inviteUserInfo,
                                inviteSouceType,
                                invitePosition,
                                repalceUid,
                                callback,
                                isQuickJoin,
                                isFree
                            )
                        }
                    }
                }
            }
        )
    }

}
