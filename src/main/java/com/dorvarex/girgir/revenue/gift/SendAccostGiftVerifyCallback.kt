/*
 * Runs after the real-identity switch verification for an accost gift finishes. It clears the
 * shared verifier reference and stops when verification failed. Otherwise it builds a
 * ConsumeRequest for sendCount of giftId addressed to toUser, with a fresh requestId from
 * IdGenerator. The request goes to Turnover's consumeAndUse, whose success and fail callbacks hand
 * results back through GiftUIService to sendResultCallback.
 */
package com.dorvarex.girgir.revenue.gift

import android.content.Context
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.profile.api.IUserService
import com.lorranex.turnover.Turnover
import axis.ServiceHub.AxisServices
import logging.LogUtil
import auth.IdGenerator
import kotlin.jvm.internal.Ref
import consume.ConsumeRequest
import consume.GiftSendResult
import java.util.HashMap

internal class SendAccostGiftVerifyCallback(
        private val realIdentifySwitchVerify: Ref.ObjectRef<IRealIdentifySwitchVerify>,
        private val giftId: Int,
        private val toUser: GirgirUser.UserInfo?,
        private val sendCount: Int,
        private val service: GiftUIService,
        private val sendResultCallback: IDataCallback<GiftSendResult>?,
        private val context: Context?
) : (Boolean) -> Unit {

    override fun invoke(verified: Boolean) {
        LogUtil.info("GiftUIService", "sendAccostGift verifyCompleteCallback")
        // Cleared before the result is checked, so the verifier held in the Ref is released on
        // both outcomes.
        realIdentifySwitchVerify.element = null
        if (!verified) {
            LogUtil.info("GiftUIService", "setVerifyCompleteCallback false")
            return
        }
        val userInfo = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()
        val request = ConsumeRequest()
        request.propsId = giftId
        request.requestId = IdGenerator.nextId().toString()
        // A missing current user or nickname becomes an empty sender nickname.
        request.senderNickname = userInfo?.nickName ?: ""
        // toUser is nullable but asserted here, so a null receiver throws NullPointerException
        // even after verification passed.
        request.recvUid = toUser!!.uid
        request.realRecvUid = toUser!!.uid // 与toUid相同
        request.recvNickname = toUser!!.nickName
        request.realRecvNickname = toUser!!.nickName // 与toNickName相同
        request.count = sendCount
        // Fixed extend values for accost sends, merged into the JSON by createExtendJson with no
        // GiftInfo and the flag set to true.
        val extendMap = HashMap<String, Long>().apply {
            put("playType", 1)
            put("target", 0)
            put("roomType", 1)
        }
        request.extend = service.createExtendJson(null, true, userInfo, extendMap)
        request.usedChannel = 2015

        // Both session headers are sent as "0", unlike the regular gift send, which puts sid
        // there.
        Turnover.getService().consumeAndUse(
                request,
                SendAccostGiftSuccessCallback(service, sendResultCallback, context), // ISuccess
                SendAccostGiftFailCallback(service, context, sendResultCallback),// IFail
                linkedMapOf("X-Sid" to "0", "X-Ssid" to "0")
        )
    }
}
