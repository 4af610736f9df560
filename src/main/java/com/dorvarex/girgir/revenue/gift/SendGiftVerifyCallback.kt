/*
 * Runs after the real-identity switch verification for a regular gift send. It clears the shared
 * verifier reference and returns when verification failed. Otherwise it builds a ConsumeRequest
 * for sendCount of giftInfo on channelId, addressed to toUser. The request is sent with Turnover's
 * consumeAndUse. SendGiftSuccessCallback and SendGiftFailCallback receive the same send context
 * and post their handling to the main thread through GiftUIService.
 */
package com.dorvarex.girgir.revenue.gift

import android.content.Context
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.profile.api.IUserService
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.bean.GiftInfo
import axis.ServiceHub.AxisServices
import logging.LogUtil
import auth.IdGenerator
import kotlin.jvm.internal.Ref
import consume.ConsumeRequest
import consume.GiftSendResult
import java.util.HashMap

internal class SendGiftVerifyCallback(
        private val realIdentifySwitchVerify: Ref.ObjectRef<IRealIdentifySwitchVerify>,
        private val giftInfo: GiftInfo,
        private val toUser: GirgirUser.UserInfo?,
        private val sendCount: Int,
        private val extenndMap: HashMap<String, Long>?,
        private val service: GiftUIService,
        private val autoBuy: Boolean?,
        private val channelId: Int,
        private val sendResultCallback: IDataCallback<GiftSendResult>?,
        private val showGiftDialogCallback: Runnable?,
        private val context: Context,
        private val sid: Long?
) : (Boolean) -> Unit {

    override fun invoke(verified: Boolean) {
        LogUtil.info("GiftUIService", "sendGift verifyCompleteCallback $verified")
        // Cleared before checking the result, so the verifier is released whether or not
        // verification passed.
        realIdentifySwitchVerify.element = null
        if (!verified) {
            LogUtil.info("GiftUIService", "setVerifyCompleteCallback false")
            return
        }
        val userInfo = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()
        val request = ConsumeRequest()
        request.propsId = giftInfo.propsId
        request.requestId = IdGenerator.nextId().toString()
        request.senderNickname = userInfo?.nickName ?: ""
        // toUser is asserted non-null here, so a null receiver throws at this step.
        request.recvUid = toUser!!.uid
        request.realRecvUid = toUser!!.uid // 与toUid相同
        request.recvNickname = toUser!!.nickName
        request.realRecvNickname = toUser!!.nickName // 与toNickName相同
        request.count = sendCount
        // Changes the caller's map in place; when the map is null the count is simply not added.
        extenndMap?.put("surprisePropCount", sendCount.toLong())
        // A null autoBuy defaults to true when building the extend JSON, while
        // SendGiftSuccessAction treats null as false for its toast.
        request.extend = service.createExtendJson(giftInfo, autoBuy ?: true, userInfo, extenndMap)
        request.usedChannel = channelId

        // Headers embed sid through string templates, so a null sid is sent as the text "null" in
        // both headers.
        Turnover.getService().consumeAndUse(
                request,
                SendGiftSuccessCallback( // ISuccess
                        service,
                        sendResultCallback,
                        toUser,
                        showGiftDialogCallback,
                        channelId,
                        giftInfo,
                        autoBuy,
                        context),
                SendGiftFailCallback( // IFail
                        service,
                        toUser,
                        showGiftDialogCallback,
                        channelId,
                        sendResultCallback,
                        giftInfo
                ),
                linkedMapOf("X-Sid" to "${sid}", "X-Ssid" to "$sid")
        )
    }
}
