/*
 * Runs after real-name verification for sendGiftToMultiUser. On success it builds one
 * ConsumeAndUseMultipleRequest naming every user in toUsers as a target and submits it with
 * consumeAndUseMultiple. Results return through SendGiftToMultiUserSuccessListener or
 * SendGiftToMultiUserFailListener, which share the dialog callback, result callback and GiftInfo.
 * The shared Ref holder is emptied on every call before anything else is decided.
 */
package com.dorvarex.girgir.revenue.gift

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.profile.api.IUserService
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.bean.GiftInfo
import giftproto.ConsumeAndUseMultipleRequest
import giftproto.ConsumeAndUseMultipleResponse
import giftproto.GiftReceiverItem
import auth.IdGenerator
import log.LogUtil
import services.ServiceHub
import kotlin.jvm.internal.Ref

/**
 * [GiftUIService.sendGiftToMultiUser] 的实名认证回调
 */
internal class SendGiftToMultiUserVerifyCallback(
    private val realIdentifySwitchVerify: Ref.ObjectRef<IRealIdentifySwitchVerify>,
    private val giftInfo: GiftInfo,
    private val sendCount: Int,
    private val giftUIService: GiftUIService,
    private val autoBuy: Boolean?,
    private val extendMap: HashMap<String, Long>?,
    private val giftChannelId: Int,
    private val toUsers: List<GirgirUser.UserInfo>,
    private val sendResultCallback: IDataCallback<ConsumeAndUseMultipleResponse>?,
    private val showGiftDialogCallback: Runnable?,
    private val sid: Long?
) : Function1<Boolean, Unit> {
    override fun invoke(verifyCompleted: Boolean) {
        LogUtil.info("GiftUIService", "sendGiftToMultiUser verifyCompleteCallback")
        // The holder is cleared before the check, so a declined verification also releases it.
        realIdentifySwitchVerify.element = null
        // When verification is not completed, no request is sent and neither the result callback
        // nor the dialog callback is called.
        if (!verifyCompleted) {
            LogUtil.info("GiftUIService", "setVerifyCompleteCallback false")
            return
        }
        val request = ConsumeAndUseMultipleRequest()
        val fromUser = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()
        request.propsId = giftInfo.propsId
        request.sender = GiftReceiverItem().also { receiver ->
            receiver.nickName = fromUser?.nickName.orEmpty()
            receiver.uid = IdGenerator.nextId()
        }
        request.count = sendCount
        // A null autoBuy defaults to true; extendMap is passed on as given, possibly null.
        request.extend = giftUIService.createExtendJson(giftInfo, autoBuy ?: true, fromUser, extendMap)
        request.usedChannel = giftChannelId
        // One receiver item is built per user, in list order. A null nickname becomes an empty
        // string, and an empty toUsers yields an empty target array.
        request.targetUsers = toUsers.map { userInfo ->
            GiftReceiverItem().apply {
                uid = userInfo.uid
                nickName = userInfo.nickName.orEmpty()
            }
        }.toTypedArray()
        // The same sid string is sent in both the X-Sid and X-Ssid headers.
        Turnover.getService().consumeAndUseMultiple(
            request,
            SendGiftToMultiUserSuccessListener(
                giftUIService,
                sendResultCallback,
                showGiftDialogCallback,
                giftInfo
            ),
            SendGiftToMultiUserFailListener(
                giftUIService,
                showGiftDialogCallback,
                sendResultCallback,
                giftInfo
            ),
            LinkedHashMap<String, String>().apply {
                put("X-Sid", sid.toString())
                put("X-Ssid", sid.toString())
            }
        )
    }
}
