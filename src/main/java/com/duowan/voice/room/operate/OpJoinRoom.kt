/*
 * Joins a room channel through the live SDK and turns the outcome into room state, notices and
 * reports. joinRoom sends the password, sid, a fresh id, the device id and business type. A
 * success goes to handleJoinResult and a failure to handleJoinChannelFailure. Both paths reach
 * handlePasswordProcess for password codes, which either rejects a given password or emits a
 * signal on a room state flow. Shared state lives in ZeusSession, ZeusRoom and the single lazily
 * built autoInviteService, whose timeout is started on a successful join and cancelled by reset
 * and release.
 */
package com.duowan.voice.room.operate

import android.text.TextUtils
import app.axis.ServiceHub
import app.device.DeviceInfo
import log.LogUtil
import auth.UserSession
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.room.entity.EnterRoomRequirementsBz
import com.duowan.voice.room.roomlink.AutoInviteService
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.manager.LiveSdkService
import com.duowan.voice.zeus.repo.ZeusAllRepository
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.orderreview.PunishNoticeEvent
import com.dorvarex.girgir.store.IMediaStore
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.core.sly.Sly
import tv.athena.live.component.business.channel.repository.ChannelModelHelper
import tv.athena.livesdk.Ko

object OpJoinRoom {

    /**
     * Built on first use and kept for the life of the object, so start and cancel calls act on the
     * same timeout.
     */
    val autoInviteService: AutoInviteService by lazy {
        AutoInviteService()
    }

    /**
     * Returns the object itself, which is the same singleton as OpJoinRoom.
     */
    val instance: OpJoinRoom get() = this

    /** The user asks for a seat on their own, so no auto invite is waited for. */
    fun reset() = autoInviteService.cancelTimeout()

    fun release() = autoInviteService.cancelTimeout()

    /**
     * A fresh id is drawn on each call. The notice is fetched only after a success has been
     * handled, never on failure.
     */
    suspend fun joinRoom(password: String?) {
        LogUtil.LogFacade.info(
            "Zeus",
            "joinRoom sid=${ZeusSession.sid}"
        )

        when (val result = LiveSdkService.joinChannel(password, ZeusSession.sid, UserSession.IdGenerator.nextId(), DeviceInfo().id, ZeusRoom.businessType)) {
            is Ko.Success -> {
                handleJoinResult(password, result.value)
                ChannelModelHelper.getNotice()
            }
            is Ko.Failure -> {
                handleJoinChannelFailure(password, result.errorCode, result.errorMessage)
            }
        }
    }

    /**
     * Code 0 means joined, and 15016 defers to the password flow. The other listed codes close the
     * link and show a notice or toast, except extra code "2" under 15017, which only updates the
     * duration. Any unlisted code just sets the room title to the server message.
     */
    fun handleJoinResult(password: String?, resp: Lpfm2ClientChannel.JoinChannelResp) {
        val code = resp.baseResp.code
        LogUtil.LogFacade.info("Zeus", "joinRoom code:${code} resp:${resp.data}")

        when (code) {
            0 -> {
                val seatType = resp.data.seatType
                RoomReporter.reportRoomEnter(
                    ZeusRoom.roomFrom, code, "0", seatType, ZeusSession.sid, ZeusRoom.shareFromUid
                )
                RoomConsole.requestSeatType(seatType, false)

                // The auto invite wait starts only after the seat type has been requested.
                autoInviteService.startTimeout()
                ZeusRoom.linkStatusLiveData.value = LinkStatus.LIVING
                ZeusAllRepository.saveRoomId(ZeusSession.sid.toString())

                ServiceHub.AxisServices.getService(IMediaStore::class.java)?.dispatchEnterRoom(ZeusSession.sid)
            }
            100 -> {
                RoomConsole.closeLink(UserSession.IdGenerator.nextId(), true)
                val requirement = JsonUtils.parseObject(resp.extra, EnterRoomRequirementsBz::class.java)
                // Falls back to an empty title and the generic join error text when extra cannot
                // be parsed or lacks fields.
                Sly.post(PunishNoticeEvent(requirement?.title ?: "", requirement?.content ?: AppContextHolder.getString(R.string.join_room_error)))
            }
            15016 -> {
                handlePasswordProcess(password)
            }
            15017 -> {
                // A null extra code is treated as empty, which leads to the generic error toast in
                // the else branch.
                val resultCode = resp.extraCode ?: ""
                when (resultCode) {
                    "1" -> {
                        ToastUtils.showToastRes(R.string.room_sblock_toast)
                        RoomConsole.closeLink(UserSession.IdGenerator.nextId(), true)
                    }
                    "2" -> {
                        ZeusRoom.durationLiveData.value = resp.duration
                    }
                    else -> {
                        RoomConsole.closeLink(UserSession.IdGenerator.nextId(), true)
                        if (!TextUtils.isEmpty(resultCode)) {
                            Sly.post(PunishNoticeEvent("", resultCode))
                        } else {
                            ToastUtils.showToastRes(R.string.join_room_error)
                        }
                    }
                }
            }
            15053 -> {
                RoomConsole.closeLink(UserSession.IdGenerator.nextId(), true)
                Sly.post(PunishNoticeEvent("", resp.baseResp.showMessage))
            }
            15054 -> {
                RoomConsole.closeLink(UserSession.IdGenerator.nextId(), true)
                Sly.post(PunishNoticeEvent("", resp.baseResp.showMessage))
            }
            else -> {
                ZeusRoom.roomTitleLiveData.value = resp.baseResp.message
            }
        }

        // Success is reported as "1000" rather than 0. Every other code is reported as its decimal
        // text, so 15053 becomes "15053".
        ServiceHub.AxisServices.getService(IReportCode::class.java)?.report(ReportCodeURI.JOIN_ROOM_AUDIENCE, if (code == 0) {
            "1000"
        } else {
            code.toString()
        })
    }

    fun handleJoinChannelFailure(password: String?, errorCode: Int, errorDesc: String?) {
        LogUtil.LogFacade.info("Zeus", "joinRoom channel failed. errorCode = ${errorCode}, desc = ${errorDesc}")

        when (errorCode) {
            // Both 2 and 15016 go to the password flow, matching 15016 in handleJoinResult.
            2, 15016 -> {
                handlePasswordProcess(password)
            }
            else -> {
                // Error 110004 closes the link without a toast. Every other failure also shows the
                // generic join error.
                if (110004 != errorCode) {
                    ToastUtils.showToastRes(R.string.join_room_error)
                }
                RoomConsole.closeLink(UserSession.IdGenerator.nextId(), true)
            }
        }
    }

    /**
     * A non-empty password is treated as rejected, so a toast is shown and the link is closed. A
     * null or empty password emits true on the room state flow from a new coroutine, so the caller
     * is not suspended.
     */
    fun handlePasswordProcess(password: String?) {
        if (!TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(AppContextHolder.getString(R.string.room_password_wrong))
            RoomConsole.closeLink(UserSession.IdGenerator.nextId(), true)
        } else {
            // no password given yet: ask the room UI to request one
            GlobalScope.launch {
                ZeusRoom.mutableStateFlow.emit(true)
            }
        }
    }

}
