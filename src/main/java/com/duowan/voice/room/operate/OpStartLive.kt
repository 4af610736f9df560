/*
 * Starts a live broadcast for the current room and handles the outcome. startLive sets the mute
 * state before calling LiveSdkService.startLive. On success it reports, enters the media store,
 * switches the link status to LIVING and reloads room data under the session sid taken from the
 * response. On failure it shows a message chosen by error code, restores the pre-live state and
 * closes the link. reportBusinessType is shared by both branches and sends the same analytics
 * event, with "0" for success and "1" for failure.
 */
package com.duowan.voice.room.operate

import android.text.TextUtils
import log.LogUtil
import axis.ServiceHub
import auth.UserSession
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.manager.LiveSdkService
import com.duowan.voice.zeus.repo.ZeusAllRepository
import com.duowan.voice.zeus.repo.RoomRepo
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.orderreview.PunishNoticeEvent
import com.dorvarex.girgir.store.IMediaStore
import org.json.JSONObject
import tv.athena.core.sly.Sly
import tv.athena.livesdk.Ko

/**
 * 开始直播
 */
internal class OpStartLive {
    /**
     * 上报开播结果及房间类型
     */
    fun reportBusinessType(businessType: BusinessType, result: String) {
        // Collapses room types into analytics codes; for example LIVE_ROOM_KTV_1_7 gives 3 and any
        // unlisted type gives 4.
        val reportBusinessType = when (businessType) {
            BusinessType.LIVE_ROOM_7 -> {
                1
            }
            BusinessType.LIVE_ROOM_5 -> {
                2
            }
            BusinessType.LIVE_ROOM_KTV_1_3,
            BusinessType.LIVE_ROOM_KTV_1_7 -> {
                3
            }
            else -> 4
        }
        // The code goes out as a string, so LIVE_ROOM_5 is sent as "2".
        ServiceHub.lookup(IHiido::class.java)?.sendEvent("56007", "0002", result, reportBusinessType.toString())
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
    ) {
        // These locals are only read by the log line; the SDK call reads the shared values again.
        val sid = ZeusSession.sid
        val businessType = ZeusRoom.businessType
        LogUtil.info("Zeus", "startLive $sid businessType=${businessType.toString()} title=$title channelType=$channelType mediaType=$mediaType liveMode=${ZeusHelper.mediaType}" +
                "needRequestChangeSeatType=${needRequestChangeSeatType}")
        // The mute state is set before the suspend call; only the Failure branch sets it back to
        // false.
        ZeusRoom.muteStateLiveData.value = true
        val result = LiveSdkService.startLive(
            ZeusSession.sid,
            title,
            coverUrl,
            ZeusRoom.businessType.value,
            mediaType,
            intArrayOf(),
            ZeusHelper.mediaType,
            channelType,
            "")

        if (result is Ko.Success) {
            // Success is reported under the fixed code "1000", while failures report their own
            // error code.
            ServiceHub.lookup(IReportCode::class.java)?.reportCode(ReportCodeURI.JOIN_ROOM_ANCHOR, "1000")
            reportBusinessType(ZeusRoom.businessType, "0")

            // This runs before sid is replaced below, so the store receives the sid from the
            // start response.
            ServiceHub.lookup(IMediaStore::class.java)?.dispatchEnterRoom(result.value?.liveInfo?.sid ?: 0L)
            // The seat type request uses the business type as seat type and still runs under the
            // old session sid.
            RoomConsole.requestSeatType(ZeusRoom.businessType.value, needRequestChangeSeatType)
            ZeusRoom.linkStatusLiveData.value = LinkStatus.LIVING
            // A missing liveInfo falls back to 0, so the session sid would become 0.
            val userId = result.value?.liveInfo?.sid ?: 0L
            ZeusSession.sid = userId
            // Both loads run after the sid swap, so they use the sid returned by the start call.
            RoomRepo().load()
            ZeusAllRepository.loadAll(ZeusSession.sid.toString())
        } else if (result is Ko.Failure) {
            LogUtil.info("Zeus", "startLive fail: $result")
            // This value is passed to closeLink as its isFinishActivity argument; only the -3 and
            // unknown-code branches set it.
            var isEnabledRoom = false
            // 开播失败UI提示
            when(result.errorCode) {
                -3 -> {
                    ToastUtils.showToastRes(R.string.room_not_enable_now_tips)
                    isEnabledRoom = true
                }
                10007 -> {          // 内容审核, 违规关键词
                    // showMessage is parsed as JSON and its "showMessage" field is used. Input
                    // that is not JSON, or an empty field, yields null, which selects the
                    // sensitive-title fallback.
                    val msg = result.showMessage?.let {
                        runCatching {
                            JSONObject(it.toString())
                        }.getOrNull()?.optString("showMessage", "")?.takeIf { s -> s.isNotEmpty() }
                    }
                    ToastUtils.showShortToast(msg ?: AppContextHolder.getString(R.string.live_title_sensitive))
                }
                15017,
                18304,
                10001 -> {
                    // For punishment codes the raw showMessage text is used as is, with a fixed
                    // fallback when it is null or empty.
                    val extra: String = result.showMessage?.toString()?:""
                    var message = if (TextUtils.isEmpty(extra)) "秩序处罚中，暂时不能开播" else extra
                    Sly.post(PunishNoticeEvent("", message))
                }
                else -> {
                    // The resource string is formatted with the error code, so a code such as 500
                    // appears in the toast.
                    val msg = AppContextHolder.getString(R.string.live_broadcast_fail)
                        .format(result.errorCode)
                    ToastUtils.showShortToast(msg)
                    isEnabledRoom = true
                }
            }
            // This rolls back what the start attempt changed: link status, mute state and the
            // media store's room, which is reset to sid 0.
            ZeusRoom.linkStatusLiveData.value = LinkStatus.PRE
            ZeusRoom.muteStateLiveData.value = false
            ServiceHub.lookup(IMediaStore::class.java)?.dispatchEnterRoom(0)
            reportBusinessType(ZeusRoom.businessType, "1")
            ServiceHub.lookup(IReportCode::class.java)?.reportCode(ReportCodeURI.JOIN_ROOM_ANCHOR, result.errorCode.toString())
            RoomConsole.closeLink(UserSession.getUid(), isEnabledRoom)
        }
    }
}
