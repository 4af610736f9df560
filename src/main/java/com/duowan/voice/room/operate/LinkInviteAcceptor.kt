/*
 * Accepts a received link invite and acts on the server's reply. A null invite or null
 * reApplyIfTimeout stops the method at once. An optional phone-binding check may divert to a
 * one-key bind flow. Otherwise the room is marked disabled, an extend-info JSON string is built,
 * and replyInviteInterconnect is sent with accept set to true. The response code then picks one
 * follow-up: take the mic, re-apply, open a charge dialog, reload the link state, post a punish
 * notice, or show a toast. interconnectLiveData is cleared on both the success and the failure
 * path.
 */
package com.duowan.voice.room.operate

import axis.ServiceHub
import log.LogUtil
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.JsonUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.orderreview.PunishNoticeEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import tv.athena.core.sly.Sly
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/**
 * 连麦邀请接受 — received → Repository.acceptInviteInterconnect → 结果处理
 * 含绑定检查、收费流程、错误场景处理、费用框弹窗
 */
class LinkInviteAcceptor {

    fun acceptInvite(
        data: Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast?,
        reApplyIfTimeout: Boolean?,
        isFree: Boolean?,
    ) {
        // isFree may be null, and only true selects the free payload; null and false both take the
        // microInfo path below.
        if (data == null || reApplyIfTimeout == null) return

        val bindPhoneService = ServiceHub.getService(IUserService::class.java)
        // A missing user service counts as not bound because the test is != true. If tryOneKeyBind
        // returns false, the accept still goes ahead without binding.
        if (bindPhoneService?.isPhoneBinded != true &&
            AppConfigV2.getBoolean(AppConfigKey.ROOM_APPLY_NEED_BINDPHONE)) {
            LogUtil.i("Zeus", "not bindPhone")
            if (ZeusHelper.tryOneKeyBind()) {
                LogUtil.i("Zeus", "need to bindPhone")
                return
            }
        }
        // This is set to false before the reply is sent, and nothing in this method sets it back.
        ZeusRoom.roomEnabledLiveData.value = false
        // For example, isFree true sends the literal {"free":true}. Otherwise the current
        // microInfoLiveData value is serialized, or an empty string is serialized when that value
        // is null.
        val extendInfoString = if (isFree == true) {
            "{\"free\":true}"
        } else {
            JsonUtil.toJson(ZeusRoom.microInfoLiveData.value ?: "")
        }
        LogUtil.i("Zeus", "acceptInviteRequest recieveLinkInviteUnicastData$data isFree$isFree")
        LogUtil.i("Zeus", "acceptInviteRequest ${ZeusRoom.microInfoLiveData.value} extend$extendInfoString")
        // When the invite carries no positions, a one-element array holding 0 is sent in their
        // place.
        LiveSdk.getRepo().replyInviteInterconnect(
            data.inviteUserInfo.uid,
            true,
            data.inviteUserInfo,
            ZeusRoom.businessType.value,
            data.positions ?: intArrayOf(0),
            data.linkModeType,
            userInfo = extendInfoString,
            callback = object : ILiveCallback<Lpfm2ClientInterconnect.ReplyInviteInterconnectResp> {
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogUtil.i("Zeus", "acceptInviteRequest errorCode:$errorCode$desc")
                    // Clearing the value here as well as in onDataLoaded means neither outcome
                    // leaves it set.
                    ZeusRoom.interconnectLiveData.value = null
                }

                override fun onDataLoaded(result: Lpfm2ClientInterconnect.ReplyInviteInterconnectResp) {
                    // reportClickLink runs twice for each loaded response: once here with fixed
                    // arguments, and once after the when block with a category taken from the
                    // code.
                    RoomReporter.reportClickLink("1", "1", "")
                    LogUtil.i("Zeus", "acceptInviteRequest onDataLoaded$result")
                    ZeusRoom.interconnectLiveData.value = null
                    val baseResp = result.baseResp
                    when (baseResp.code) {
                        0 -> {
                            RoomConsole.takeMic(result.userInfo.position, result.userInfo.mediaType)
                            var needFeedBack = false
                            // needFeedBack becomes true only when the response extra has type 1,
                            // and in that case the take-mic toast below is suppressed.
                            result.userInfo?.extra?.let {
                                if (it.type == 1) {
                                    needFeedBack = true
                                }
                            }
                            if (!needFeedBack) {
                                ToastUtil.showToastRes(R.string.link_take_mic_toast)
                            }
                        }
                        2 -> {
                            ToastUtil.showToastRes(R.string.live_invite_late)
                        }
                        1 -> {
                            if (reApplyIfTimeout) {
                                // The seat passed on is the invite's first position, or 0 when the
                                // array is null or empty; for example, positions [3, 5] give
                                // applyLink(3).
                                RoomConsole.applyLink(data.positions?.getOrElse(0) { 0 } ?: 0)
                            }
                        }
                        50, 101 -> {
                            ToastUtil.showToastRes(R.string.room_accept_fail)
                            // Codes 50 and 101 share this path; the charge dialog opens only when
                            // an IPayUIService is available, while the failure toast is shown
                            // either way.
                            ServiceHub.getService(IPayUIService::class.java)?.showChargeDialog(
                                AppManager.getTopActivity(),
                                paySource = IPaySource.ROOM_UP,
                            )
                        }
                        103 -> {
                            ToastUtil.showToastRes(R.string.revenue_charge_fail)
                        }
                        4 -> {
                            // The link state is reloaded before the message is shown; the server's
                            // message is preferred, and the resource string is used only when that
                            // message is empty.
                            RoomConsole.loadLinkState()
                            if (result.baseResp.message.isNotEmpty())
                                ToastUtil.showShortToast(result.baseResp.message)
                            else
                                ToastUtil.showToastRes(R.string.im_regular_tips_take_mic)
                        }
                        18204 -> {
                            // Codes 18204 and 18205 are handled the same way, by posting the
                            // server's showMessage as a punish notice.
                            Sly.postMessage(PunishNoticeEvent("", baseResp.showMessage))
                        }
                        18205 -> {
                            Sly.postMessage(PunishNoticeEvent("", baseResp.showMessage))
                        }
                        18220 -> {
                            ToastUtil.showShortToast("连麦邀请已经结束")
                        }
                        18222 -> {
                            ToastUtil.showShortToast("对方用户已经在连麦中")
                        }
                        18303 -> {
                            ToastUtil.showShortToast("占用麦位失败")
                        }
                        18305 -> {
                            ToastUtil.showShortToast("麦位已满")
                        }
                        else -> {
                            // Unlisted codes show the raw code to the user; for example, code 7
                            // gives 操作失败(7),请重试.
                            ToastUtil.showShortToast("操作失败(${result.baseResp.code}),请重试")
                        }
                    }
                    // The second argument is "2" only for code 101; every other code, including 0,
                    // reports "3".
                    RoomReporter.reportClickLink("1", if (baseResp.code == 101) "2" else "3", baseResp.message)
                }
            }
        )
    }
}
