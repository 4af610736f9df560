/*
 * Schedules a delayed check on the main thread and, when it fires, may show a receive-invite
 * dialog offering the current user a mic seat. startTimeout reads the enable flag and delay from
 * app config, lazily creates a single Runnable and posts it, while cancelTimeout removes it and
 * clears the reference. When the Runnable runs, onTimeout returns early if the user is already on
 * mic, roomEnabledLiveData holds true, mic 1 has no stream, or no seat is empty. Otherwise it
 * builds an invite locally and shows the dialog over the top LiveRoomActivity, and accepting it
 * passes the invite to RoomConsole.sendLinkInvite.
 */
package com.duowan.voice.room.roomlink

import android.os.Handler
import android.os.Looper
import auth.UserSession
import com.duowan.voice.room.LiveRoomActivity
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roomlink.seat.apply.LinkRecieveInviteDialog
import com.duowan.voice.videochat.link.InviteExtend
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.KtvAutoInviteData
import com.dorvarex.girgir.framework.util.AppManager
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import app.log.LogFacade

/**
 * KTV 模式下，延时后自动弹出上麦邀请弹窗的服务
 */
class AutoInviteService {
    private val tag = "AutoInviteService"
    private var timeoutRunnable: Runnable? = null
    /**
     * Bound to the main looper, so onTimeout and the dialog it shows run on the main thread.
     */
    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    fun startTimeout() {
        if (!isAutoInviteEnabled()) {
            return
        }
        // The Runnable is reused across calls, so calling again before it fires posts the same
        // instance a second time.
        if (timeoutRunnable == null) {
            timeoutRunnable = createTimeoutRunnable()
        }
        timeoutRunnable?.apply {
            LogFacade.info(tag,"model is ktv,start auto invite timeout ${getTimeout()}")
            mainHandler.postDelayed(this, getTimeout())
        }?:run {
            LogFacade.info(tag,"autoInviteService is null")
        }
    }

    fun cancelTimeout() {
        timeoutRunnable?.apply {
            LogFacade.info(tag,"model is ktv,stop auto invite timeout")
            // removeCallbacks drops every pending post of this Runnable, including duplicates from
            // repeated startTimeout calls.
            mainHandler.removeCallbacks(this)
        }
        timeoutRunnable = null
    }

    private fun onTimeout() {
        if (ZeusRoom.isUserOnMic(UserSession.getUserId())) {
            LogFacade.info(tag,"autoInviteService already link mic.")
            return
        }
        if (ZeusRoom.roomEnabledLiveData.value == true) {
            LogFacade.info(tag,"autoInviteService already apply.")
            return
        }
        val anchorStream = ZeusRoom.findMicStreamInfo(1)
        if (anchorStream?.stream == null) {
            LogFacade.info(tag,"autoInviteService anchor not live.")
            return
        }
        if (!ZeusRoom.hasEmptySeat()) {
            LogFacade.info(tag,"autoInviteService no empty mic seat.")
            return
        }
        (AppManager.getTopActivity() as? LiveRoomActivity)?.let { activity ->
            val anchorInfo = Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast().apply {
                this.channel = Lpfm2ClientInterconnect.InviteChannel().apply {
                    this.baseInfo = ZeusRoom.roomInfo?.baseInfo
                }
                timeout = 0x3c
                // Embeds the string form of InviteExtend as the bzClientExtend value inside a JSON
                // object.
                extend = "{\"bzClientExtend\":${InviteExtend(0, isVideo = false)}}"
            }
            LogFacade.info(tag,"LinkRecieveInviteDialog show form auto invite")

            LinkRecieveInviteDialog()
                .configure(anchorInfo,
                    ZeusRoom.microInfoLiveData.value, ZeusHelper.getMediaType(),
                    {//on invited
                        LogFacade.info(tag,"LinkRecieveInviteDialog（auto invite） acceptInvite callback")
                        RoomConsole.sendLinkInvite(anchorInfo, true)
                    },
                    {
                    })
                .show(activity)

        }
        // Only reached after the checks pass, whether or not a LiveRoomActivity is on top; an
        // early return keeps the Runnable for the next startTimeout.
        timeoutRunnable = null
    }

    private fun createTimeoutRunnable(): Runnable {
        return Runnable { onTimeout() }
    }

    private fun isAutoInviteEnabled(): Boolean {
        // If the config lookup throws, or the config or its flag is null, auto invite counts as
        // enabled.
        try {
            return AppConfigV2.getValue(AppConfigKey.KTV_AUTO_INVITE_TIMEOUT,
                KtvAutoInviteData::class.java)?.able
                ?: true
        } catch (e: Exception) {
        }
        return true
    }

    private fun getTimeout(): Long {
        // Uses the same config entry as isAutoInviteEnabled and falls back to 8000 ms on null or
        // on any exception.
        try {
            return AppConfigV2.getValue(AppConfigKey.KTV_AUTO_INVITE_TIMEOUT,
                KtvAutoInviteData::class.java)?.timeout
                ?: 8000L
        } catch (e: Exception) {
        }
        return 8000L
    }
}
