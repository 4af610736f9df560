/*
 * Runs once real-name verification for sendGiftById finishes. On success it builds a
 * Consume6Request for a single receiver and submits it with Turnover.getService().consumeAndUse.
 * The outcome returns through SendGiftByIdSuccessListener or SendGiftByIdFailListener, which get
 * the same callbacks and receiver, so either path ends in this package's action classes. The
 * shared Ref holder is cleared first on every call.
 */
package com.dorvarex.girgir.revenue.gift

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.pay.base.IPayCallback
import giftproto.Consume6Request
import giftproto.GiftSendResult
import auth.IdGenerator
import log.LogUtil
import services.ServiceHub
import kotlin.jvm.internal.Ref

/**
 * [GiftUIService.sendGiftById] 的实名认证回调
 */
internal class SendGiftByIdVerifyCallback(
    private val realIdentifySwitchVerify: Ref.ObjectRef<IRealIdentifySwitchVerify>,
    private val giftId: Int,
    private val toUser: GirgirUser.UserInfo?,
    private val sendCount: Int,
    private val giftUIService: GiftUIService,
    private val channelId: Int,
    private val sendResultCallback: IDataCallback<GiftSendResult>?,
    private val payCallback: IPayCallback<String>?,
    private val source: IPaySource
) : Function1<Boolean, Unit> {
    override fun invoke(verifyCompleted: Boolean) {
        LogUtil.info("GiftUIService", "sendGiftById verifyCompleteCallback $verifyCompleted")
        // The holder is cleared before the verifyCompleted check, so it is released whether or not
        // verification passed.
        realIdentifySwitchVerify.element = null
        // A failed verification sends no request and calls none of the callbacks.
        if (!verifyCompleted) {
            LogUtil.info("GiftUIService", "setVerifyCompleteCallback false")
            return
        }
        val fromUser = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()
        val request =  Consume6Request().also { request ->
            request.propsId = giftId
            // Each request gets a fresh id from IdGenerator.
            request.requestId = IdGenerator.nextId().toString()
            request.senderNickname = fromUser?.nickName.orEmpty()
            // toUser is required at this point: the !! operators throw if it is null, before any
            // request is built or sent.
            request.recvUid = toUser!!.uid
            request.realRecvUid = toUser!!.uid
            request.recvNickname = toUser!!.nickName
            request.realRecvNickname = toUser!!.nickName // 两套 toNickName 都给
            request.count = sendCount
            val extendMap = HashMap<String, Long>()
            extendMap["playType"] = 1L
            extendMap["target"] = 0L
            extendMap["roomType"] = 1L
            // The extend JSON is built by createExtendJson with null gift info, true and the
            // current user, plus the three fixed entries above.
            request.extend = giftUIService.createExtendJson(
                null,
                true,
                fromUser,
                extendMap
            )
            request.usedChannel = channelId
        }

        // The header values here are fixed strings, unlike the multi-user path, which puts its sid
        // into the same two headers.
        Turnover.getService().consumeAndUse(
            request,
            SendGiftByIdSuccessListener(
                giftUIService,
                sendResultCallback,
                payCallback,
                toUser,
                source
            ),
            SendGiftByIdFailListener(
                giftUIService,
                payCallback,
                toUser,
                source,
                sendResultCallback
            ),
            LinkedHashMap<String, String>().apply {
                put("X-Sid", "0")
                put("X-Ssid", "0")
            }
        )
    }
}
