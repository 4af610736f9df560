/*
 * Singleton holding invite-related popup state: a show counter with a limit of two and a flag that
 * turns true once a push reports an accepted interconnect invite. It subscribes itself to Sly when
 * first accessed, and pushes then reach onUnicastEvent through the generated SlyBinder. Callers
 * check isShowLimitReached and isInviteSucceeded before showing a popup and call resetShowCount to
 * start over.
 */
package com.dorvarex.girgir.home.dialogs

import app.crash.TryCatchUtils
import app.log.LogUtil
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import proto.isSuccess
import push.PushMessage
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

object FaceMaskLiveInviteRepository {
    private val TAG = "FaceMaskLiveInviteRepository"
    init {
        // Registration happens on first access of the object, so pushes that arrive before that
        // are not seen here.
        Sly.subscribe(this)
    }
    private var showCount = 0
    /**
     * Only ever set to true within this object.
     */
    private var inviteSucceeded = false

    /**
     * 重置弹窗次数
     */
    fun resetShowCount() {
        LogUtil.logInfo(TAG, "resetShowCount")
        showCount = 0
    }

    fun isInviteSucceeded(): Boolean = inviteSucceeded

    /**
     * 弹窗次数是否达到最大值
     */
    fun isShowLimitReached(): Boolean {
        // For example, a showCount of 2 or more makes this return true.
        return showCount >= 2
    }

    @MessageBinding
    fun onUnicastEvent(event: PushMessage?) {
        if (event == null) {
            return
        }
        // Parse failures on malformed data are caught and logged with the funcName instead of
        // propagating out of the subscriber.
        TryCatchUtils.tryCatch({
            when (event.funcName) {
                "inviteInterconnectResultUnicast" -> {
                    val inviteInterconnect =
                        Lpfm2ClientInterconnect.InviteInterconnectResultUnicast.parseFrom(event.data)
                    // Requires both a successful result and acceptance; a successful but declined
                    // invite leaves the flag unchanged.
                    if (inviteInterconnect.result.isSuccess() && inviteInterconnect.accepted) {
                        inviteSucceeded = true
                    }
                }
            }
        }) {
            LogUtil.logInfo(TAG, "onUnicastEvent fail:  " + event.funcName)
        }
    }
}
