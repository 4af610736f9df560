/*
 * Runs the local user's request to take a mic seat. apply checks the network, any pending request,
 * phone binding and whether the host is present. It then marks the request pending and calls the
 * link repository, whose callback reports the result and clears the pending flag on failure. When
 * binding is required, apply registers an ApplyBindPhone listener and may stop. Later,
 * onBindPhoneSuccess records the binding and either replays apply with the stored seat position or
 * resends a link invite, depending on the request code. bindPhoneDone and applyPosition carry
 * state between these two calls.
 */
package com.duowan.voice.room.operate

import app.axis.AxisServices
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.link.LinkRepository
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import log.LogUtil.LogFacade.logInfo
import tv.athena.util.NetworkUtils

/**
 * 申请连麦
 */
class OpApplyLink {

    /**
     * Set when a bind-phone event arrives and never cleared, so every later apply skips the
     * binding check.
     */
    private var bindPhoneDone = false

    /**
     * Stored by apply so that onBindPhoneSuccess can retry with the same seat; null is passed
     * through unchanged.
     */
    private var applyPosition: Int? = null

    /**
     * Created on first use and then reused, so repeated registrations act on one listener object.
     */
    private val applyBindPhone by lazy { ApplyBindPhone(this) }

    /**
     * 申请连麦
     * @param applyPosition 申请位置
     * @param applyFrom 申请来源
     */
    fun apply(applyPosition: Int?, applyFrom: String? = "") {
        OpJoinRoom.instance.reset()
        logInfo("Zeus", "applyLink ${ZeusRoom.micStreamInfos?.size}")
        this.applyPosition = applyPosition
        RoomReporter.reportApplyFrom(applyFrom.orEmpty())

        if (!NetworkUtils.isNetworkAvailable(AppManager.getAppContext())) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }

        // Set true just before the request and reset to false only on failure. After a success,
        // further applies stop here.
        if (ZeusRoom.roomEnabledLiveData.value == true) {
            ToastUtils.showToastRes(R.string.room_alreadyapplychat)
            return
        }

        if (!bindPhoneDone) {
            val userService = AxisServices.getService(IUserService::class.java)
            // Binding is required only when the user has not bound a phone and the config flag
            // asks for it. A missing user service counts as unbound.
            if (userService?.isPhoneBinded != true && AppConfigV2.getBoolean(AppConfigKey.ROOM_APPLY_NEED_BINDPHONE)) {
                logInfo("Zeus", "not bindPhone")
                applyBindPhone.register()
                val jump = ZeusHelper.tryOneKeyBind()
                // When tryOneKeyBind returns false, the flow continues without binding, but the
                // listener stays registered for a later event.
                if (jump) {
                    logInfo("Zeus", "need to bindPhone")
                    return
                }
            }
        }

        if (!ZeusHelper.isAnchorInRoom()) {
            ToastUtils.showToastRes(R.string.room_ktv_apply_when_owuser_leave)
            logInfo("Zeus", "applyLink 房主已离开，不能上麦哦")
            return
        }
        // Marked pending before the network call, so a second apply made during the request is
        // rejected by the check above.
        ZeusRoom.roomEnabledLiveData.value = true

        // A missing micro info value is sent as free = false.
        LinkRepository.applyLiveInterConnect(ZeusSession.sid, ZeusRoom.businessType.value, applyPosition, null, ZeusRoom.microInfoLiveData.value?.free ?: false, object : IDataCallback<Int> {
            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                RoomReporter.reportSeatResult("2", errorCode)
                // Codes 1 to 4 each get a specific message, and code 1 also opens the charge
                // dialog with the KTV pay source when in a KTV room. Any other code shows the
                // generic failure.
                when (errorCode) {
                    1 -> {
                        val payFrom = if (ZeusRoom.businessType.isKtvRoom()) IPaySource.ROOM_KYV_UP else IPaySource.ROOMUPMIC
                        ToastUtils.showToastRes(R.string.room_accept_fail)
                        AxisServices.getService(IPayUIService::class.java)?.showChargeDialog(activity = AppManager.getTopActivity(), paySource = payFrom)
                    }
                    2 -> {
                        ToastUtils.showToastRes(R.string.room_beenbannedcantjoin)
                    }
                    3 -> {
                        // 房主离开
                        ToastUtils.showToastRes(R.string.room_ktv_apply_when_owuser_leave)
                    }
                    4 -> {
                        // 当前版本低
                        ToastUtils.showToastRes(R.string.room_low_version_tip)
                    }
                    else -> ToastUtils.showToastRes(R.string.room_apply_fail)
                }
                // Clearing the pending flag lets the user apply again.
                ZeusRoom.roomEnabledLiveData.value = false
                logInfo("Zeus", "applyLink errorCode$errorCode， $desc")
                AxisServices.getService(IReportCode::class.java)?.report(ReportCodeURI.APPLY_LINK, errorCode.toString())
            }

            override fun onDataLoaded(data: Int) {
                ToastUtils.showToastRes(R.string.room_apply_success)
                RoomReporter.reportSeatResult("1", 0)
                logInfo("Zeus", "applyLink onDataLoaded:$data")
                // Success reports the fixed code 1000 and leaves roomEnabledLiveData true.
                AxisServices.getService(IReportCode::class.java)?.report(ReportCodeURI.APPLY_LINK, "1000")
            }

        })
    }

    /**
     * 绑定手机成功回调
     */
    fun onBindPhoneSuccess(event: BindPhoneSuccessEvent) {
        bindPhoneDone = true
        // Code 3 replays apply with the stored position, and apply's default reports an empty
        // source again. Code 4 resends the link invite. Any other code only sets bindPhoneDone.
        when (event.requestCode) {
            // 申请连麦
            3 -> {
                apply(applyPosition)
            }
            // 邀请连麦
            4 -> {
                RoomConsole.sendLinkInvite(ZeusRoom.interconnectLiveData.value, true)
            }
        }

    }

}
