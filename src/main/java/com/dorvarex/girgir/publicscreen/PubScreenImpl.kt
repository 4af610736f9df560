/*
 * Builds and posts public-screen entries for the current room: user chat, entries posted through
 * sendMessageToSelf, system tips, images, follow notices and timed invites to go on mic or follow
 * the anchor. Outgoing user text must first pass the order-punish check. It is then given the
 * sender's avatar, medal, pay-level and frame properties. It goes out either as plain chat or,
 * after a server balance check, as a type-12 message followed by a deduct request. Two
 * CountDownTask timers share one finish callback, told apart by tag, and both read the anchorInfo
 * stored by the latest attempt call. Registrations made in onCreate are removed in onDestroy,
 * which also stops both timers.
 */
package com.dorvarex.girgir.publicscreen

import android.text.TextUtils
import android.util.Log
import com.athena.live.publicscreen.IPublicScreenUIService
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.ModuleBase
import com.duowan.voice.room.roomuserinfo.entities.ChatRoomCommonConfig
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.blinddate.UserInfoConverter
import com.dorvarex.girgir.chatinput.IChatInput
import com.dorvarex.girgir.chatinput.ui.ChatInputTextUtil
import com.dorvarex.girgir.chatinput.ui.ChatInputBottomBar
import com.dorvarex.girgir.chatroom.ChatTopMsgManager
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ActivityTracker
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.CountDownTask
import com.dorvarex.girgir.framework.util.GsonUtils
import com.dorvarex.girgir.framework.util.RandomUtil
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.game.EmotionNotify
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.publicscreen.helper.CountDownTags
import com.dorvarex.girgir.publicscreen.ui.viewholder.ChatInfoKeys
import com.dorvarex.girgir.publicscreen.ui.viewholder.ChatMessageType
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.google.gson.Gson
import com.yy.liveplatform.proto.nano.LpfUser
import java.util.HashMap
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthModel
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.live.api.channel.ChatRoomCallback
import tv.athena.live.api.chatroom.ChatRoomApi
import tv.athena.live.component.business.chatroom.core.controller.ChannelSdkMessageKey
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.ServiceBroadcastEvent

/**
 * Serves as the CountDownTask.Callback for both the mic timer and the follow timer, so ticks and
 * finishes from either one arrive at the same three methods and must be routed by tag.
 */
class PubScreenImpl : ModuleBase(),
        CountDownTask.Callback,
        IPublicScreen {

    /**
     * Created on the first attemptInviteUserFollowAnchor call and reused afterwards, so the
     * configured interval is read only once per instance.
     */
    private var followCountDownTask : CountDownTask? = null
    /**
     * Created on the first attemptInviteUserOnMic call and reused afterwards; its interval falls
     * back to 30 when the config lookup yields null.
     */
    private var micCountDownTask : CountDownTask? = null
    /**
     * Shared by both timers: whichever attempt method ran last decides which anchor the next
     * finished timer posts about.
     */
    private var anchorInfo : LpfUser.UserInfo? = null

    /**
     * anchorInfo is assigned only by the two attempt methods and is never cleared here, so once
     * either has run this stays true for the module's life.
     */
    override fun hasAttempt() = anchorInfo != null

    override fun onCreate() {
        // Registers this module on the bus; onDestroy undoes it with SlyBus.unsubscribe.
        SlyBus.subscribe(this)

        // When chatRoomApi() is null at creation, none of the three callbacks are registered, and
        // nothing here registers them later.
        chatRoomApi()?.apply {
            addUserChatDisableCallback(object : ChatRoomApi.IDisableCallback {
                override fun onUserMuted(isMute: Boolean) {
                    // Only the muted state shows a toast; being unmuted is silent.
                    if (isMute) {
                        ToastUtil2.show(R.string.mute_tips)
                    }
                }
            })

            addSensitiveWordsCallback(object : ChatRoomApi.ISensitiveWordsCallback {
                override fun onSensitiveWords(sensitive: Boolean) {
                    if (sensitive) {
                        ToastUtil2.show(R.string.ciaiot)
                    }
                }
            })

            addMessageReceiveListener(object : ChatRoomApi.IReceiveMessageCallback {
                override fun onReceiveMessage(type: Int, from: Long, topSid: Long, userName: String?, message: String?, props: HashMap<String, String>?) {
                    // Scrolls to the end only for the current user's own messages in the current
                    // top channel, so messages from other users leave the scroll position
                    // unchanged.
                    if (from == AuthModel.getUid() && topSid == ModuleBase.topSid()) {
                        Axis.getService(IPublicScreenUIService::class.java)?.scollToEnd()
                    }
                }
            })
        }
    }

    /**
     * Undoes onCreate's registrations. The safe calls skip any timer that was never created, since
     * each task exists only after its attempt method has run.
     */
    override fun onDestroy() {
        SlyBus.unsubscribe(this)
        chatRoomApi()?.removeUserChatDisableCallback()
        chatRoomApi()?.removeSensitiveWordsCallback()
        chatRoomApi()?.removeMessageRecieveListener()
        followCountDownTask?.stop()
        followCountDownTask?.detach()
        micCountDownTask?.stop()
        micCountDownTask?.detach()
    }

    override fun sendMessageToSelf(
        type: Int,
        message: String,
        props: HashMap<String, String>?,
        data: Any?,
        callback: ChatRoomCallback?
    ) {
        // The sender is always stamped as the current uid. When no chat-room API is available,
        // nothing is posted and the callback is never invoked.
        chatRoomApi()?.sendMessageToSelf(type, AuthModel.getUid(), message, props, data, callback)
    }

    override fun sendChatGameEmotion(emotionNotify: EmotionNotify) {
        // Copies the parsed map into a HashMap so a key can be added; every other property comes
        // straight from the emotion's extend JSON.
        val map = HashMap(GsonUtils.parseMap(emotionNotify.extend))
        // Example: a chat-message value of "Ann" in extend also sets NICK_NAME to "Ann". An empty
        // or missing value leaves NICK_NAME as parsed.
        if (!TextUtils.isEmpty(map[ChannelSdkMessageKey.CHAT_MESSAGE_KEY])) {
            map[ChatInfoKeys.NICK_NAME] = map[ChannelSdkMessageKey.CHAT_MESSAGE_KEY] ?: ""
        }
        sendMessageToSelf(ChatMessageType.GAME_EMOTION, "", map, emotionNotify)
    }

    fun sendChatRoomMessage(type: Int, message: String, props: HashMap<String, String>?, callback: ChatRoomCallback?) {
        // Sends under the current uid with the name from getSenderName; nothing is sent and no
        // callback fires when chatRoomApi() is null.
        chatRoomApi()?.sendMessage(type, AuthModel.getUid(), getSenderName(), message, props, callback)
    }

    override fun sendChatInputMessage(message: String, props: HashMap<String, String>?) {

        // Checked before any props are built. When sending is refused, only a toast appears: no
        // message is sent and no balance query is made.
        val canSend = BooleanUtil.isTrue(Axis.getService(IOrderPunish::class.java)?.canSendPubScreenMsg())
        if (!canSend) {
            ToastUtil2.show(R.string.order_punish_no_chat)
            return
        }

        // A caller-supplied map is written into directly, so the caller sees the added keys
        // afterwards; a null map is replaced by a new one.
        val tempProps = props ?: HashMap()
        // The avatar key is written only for a non-empty URL, so a caller-supplied avatar stays in
        // place when the profile has none.
        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.oldAvatarUrl?.apply {
            if (!TextUtils.isEmpty(this)) {
                tempProps[ChatInfoKeys.AVATAR_URL] = this
            }
        }

        val altaUids = ModuleBase.getService(IChatInput::class.java)?.altaUidsJsonString
        // TextUtils.isEmpty is true for null, so reaching the assignment means altaUids is
        // non-null.
        if (!TextUtils.isEmpty(altaUids)) {
            tempProps[ChatInfoKeys.ALTA_UIDS] = altaUids!!
        }

        //等级勋章
        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.apply {
            // The VIP medal is set only when vipLevelInfo exists. The keys after it are always
            // written, using empty or zero fallbacks, and replace any caller value.
            vipLevelInfo?.let {
                tempProps[ChatInfoKeys.VIP_MEDAL] = it.vipMedal
            }
            tempProps[ChatInfoKeys.AVATAR_FRAME_URL] = avatarFrames?.getOrNull(0)?.frameUrl ?: ""
            // Example: payLevel 5 gives "5"; a missing payGrowth gives "0".
            tempProps[ChatInfoKeys.PAY_LEVEL] = (payGrowth?.payLevel ?: 0).toString()
            val logoUrl = payGrowth?.payGrowthLogos?.getOrNull(0)?.logoUrl ?: ""
            if (!TextUtils.isEmpty(logoUrl)) {
                //vip用logo来显示激励等级
                tempProps[ChatInfoKeys.PAY_GROWTH_LOGO_URL] = logoUrl
            }
            tempProps[ChatInfoKeys.GUARD_BACKGROUND_URL] = guardedUser?.backgroundUrl ?: ""//守护
            tempProps[ChatInfoKeys.MEDAL_ICON_URL] = medals?.getOrNull(0)?.iconUrl ?: ""//第一个奖章
        }

        // Both conditions must hold for the paid path; a missing blind-date service compares as
        // not true, so the message falls through to plain chat.
        if (ChatInputBottomBar.shouldQueryBalance() && Axis.getService(IBlinddate::class.java)?.isInFreeChatRoom() == true) {
            // The balance query only decides whether to send; the charge itself is the separate
            // deductForTopIm request made after a successful send.
            this.queryUserBalanceForTopIm(object : IDataCallback<GirgirLiveplay.QueryUserBalanceForTopImResp> {
                override fun onDataLoaded(result: GirgirLiveplay.QueryUserBalanceForTopImResp) {
                    onBalanceLoaded(result)
                }

                // Sends with the props built above; the balance result itself is only logged and
                // does not change the message.
                fun onBalanceLoaded(result: GirgirLiveplay.QueryUserBalanceForTopImResp) {
                    Logger.info(TAG_MODULE, "queryUserBalanceForTopImReq success,result:$result")
                    // 12: top (pinned) chat message
                    sendChatRoomMessage(12, message, tempProps, object : ChatRoomCallback {
                        override fun onFailed(sdkErrCode: Int?, error: String?) {
                            Logger.info(TAG_MODULE, "send msg fail")
                        }

                        override fun onSuccess(resCode: Int?, topSid: Long?) {
                            // Deducts only after the SDK reports success, so a failed send is not
                            // charged. A failed deduct is only logged, and the message stays sent.
                            deductForTopIm()
                            // When the manager still has pending entries after this send, the user
                            // is told via toast that too many such messages are queued.
                            val prepShow = ChatTopMsgManager.hasPending()
                            Logger.info(TAG_MODULE, "发送置顶消息成功,prepShow:$prepShow")
                            if (prepShow) {
                                ToastUtil2.show(R.string.hint_chat_input_top_msg_too_many)
                            }
                            // Because apply is called on a nullable result, the block runs even
                            // when getRoomSid() is null and then reports the sid as "0".
                            Axis.getService(IBlinddate::class.java)?.getRoomSid().apply {
                                Axis.getService(IHiido::class.java)?.sendEvent("30800", "0001", (this ?: 0).toString(), message)
                            }
                        }
                    })
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    Logger.info(TAG_MODULE, "queryUserBalanceForTopImReq fail,errorCode:$errorCode,desc:$desc")
                    // Only 1001 opens the charge dialog, and only when a current activity exists.
                    // Any other code shows a generic error toast, including transport failures
                    // passed on by onMessageFail.
                    when (errorCode) {
                        1001 -> { //余额不足
                            ActivityTracker.currentActivity()?.apply {
                                val activity = this
                                Axis.getService(IPayUIService::class.java)?.showChargeDialog(activity, paySource = IPaySource.ROOMSENDGIFTFAIL)
                            }
                        }
                        else -> ToastUtil2.show(R.string.pub_screen_system_error)
                    }
                }
            })
        }else{
            // Sent without a callback, so a failed send is not reported here.
            sendChatRoomMessage(ChatMessageType.CHAT, message, tempProps, null)
        }

    }

    private fun getSenderName() : String {
        // Example: a null or empty nickname with uid 12345 yields the name "12345".
        var senderName = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.nickName
        if (TextUtils.isEmpty(senderName)) {
            senderName = AuthModel.getUid().toString()
        }
        return senderName!!
    }

    @MessageBinding
    fun onSendFollowStatusMessage(event: ServiceBroadcastEvent) {
        // The binder forwards every ServiceBroadcastEvent here, so this function-name check is the
        // only filter.
        if (event.funcName == "followBroadcast") {
            Logger.info(TAG_MODULE, "follow notice")
            val msg = GirgirLiveplay.FollowBroadcastMessage.parseFrom(event.data)
            val tempProps = HashMap<String, String>()
            // userInfoA is the follower and userInfoB the followed user; each missing field
            // becomes an empty string, so the map holds no nulls.
            tempProps[ChatInfoKeys.FOLLOWER_NICK_NAME] = msg?.userInfoA?.nickName ?: ""
            tempProps[ChatInfoKeys.FOLLOWER_UID] = msg?.userInfoA?.uid?.toString() ?: ""
            tempProps[ChatInfoKeys.FOLLOWED_UID] = msg?.userInfoB?.uid?.toString() ?: ""
            tempProps[ChatInfoKeys.AVATAR_URL] = msg?.userInfoA?.avatarUrl ?: ""
            tempProps[ChatInfoKeys.AVATAR_FRAME_URL] = msg?.userInfoA?.avatarFrames?.getOrNull(0)?.frameUrl?: ""
            tempProps[ChatInfoKeys.VIP_MEDAL] = msg?.userInfoA?.vipLevelInfo?.vipMedal ?: ""

            // If the current user was followed, the notice uses type "0" and is posted whether or
            // not anyone is an anchor.
            if (AuthModel.getUid() == msg?.userInfoB?.uid) {
                tempProps[ChatInfoKeys.FOLLOW_NOTICE_TYPE] = "0"
                sendMessageToSelf(ChatMessageType.FOLLOW_NOTICE, "对方关注了你", tempProps)
            } else {
                // The followed user counts as the anchor when reported live. Otherwise the
                // followed uid is compared with the room owner's uid. If neither check passes, no
                // notice is posted.
                var isOwAnchor = watchApi()?.getLiveStatusByUid(msg?.userInfoB?.uid ?: 0L)
                if (isOwAnchor != true) {
                    isOwAnchor = watchApi()?.liveRoomInfo?.owUser?.uid == msg?.userInfoB?.uid
                }

                if (isOwAnchor == true) {
                    // Type "1" notices also carry the followed user's nickname, which type "0"
                    // omits.
                    tempProps[ChatInfoKeys.FOLLOWED_NICK_NAME] = msg?.userInfoB?.nickName ?: ""
                    tempProps[ChatInfoKeys.FOLLOW_NOTICE_TYPE] = "1"
                    sendMessageToSelf(ChatMessageType.FOLLOW_NOTICE, "谁关注了谁", tempProps)
                }
            }
        }
    }

    override fun sendNormalMessageToMyself(talkMsg: GirgirLiveplay.TalkMessage?) {
        // Posts nothing when talkMsg or its userInfo is null; inside apply, message is the
        // TalkMessage's own text.
        talkMsg?.apply {
            if (userInfo != null) {
                val props = HashMap<String, String>()
                props[ChatInfoKeys.NICK_NAME] = userInfo!!.nickName
                // The mention list always holds the current user's uid, whoever sent the message;
                // uid 42 serializes as "[42]".
                props[ChatInfoKeys.ALTA_UIDS] = Gson().toJson(longArrayOf(AuthModel.getUid()))
                props[ChatInfoKeys.AVATAR_URL] = userInfo!!.oldAvatarUrl
                props[ChatInfoKeys.VIP_MEDAL] = userInfo!!.vipLevelInfo?.vipMedal ?: ""
                props[ChatInfoKeys.AVATAR_FRAME_URL] = userInfo!!.avatarFrames?.getOrNull(0)?.frameUrl ?: ""
                props[ChatInfoKeys.IS_USER_MESSAGE] = true.toString()
                props[ChatInfoKeys.SENDER_UID] = userInfo!!.uid.toString()
                // Same pay-level rule as in sendChatInputMessage: a missing payGrowth gives "0",
                // and the logo key is set only for a non-empty URL.
                props[ChatInfoKeys.PAY_LEVEL] = (userInfo!!.payGrowth?.payLevel ?: 0).toString()
                val logoUrl = userInfo!!.payGrowth?.payGrowthLogos?.getOrNull(0)?.logoUrl ?: ""
                if (!TextUtils.isEmpty(logoUrl)) {
                    props[ChatInfoKeys.PAY_GROWTH_LOGO_URL] = logoUrl
                }
                sendMessageToSelf(ChatMessageType.CHAT, message, props)
            }
        }
    }

    override fun sendDefaultBizSystemTipsOnLocal(message: String) {
        val tempProps = HashMap<String, String>()
        // The color is fixed for every default tip; no background color is set.
        tempProps[ChatInfoKeys.FONT_COLOR] = "#94FFC5"
        // 10: system tips
        sendMessageToSelf(10, message, tempProps)
    }

    override fun sendBizSystemTips(sysTipMsg: GirgirLiveplay.SystemMessage?) {
        val tempProps = HashMap<String, String>()
        // Each color is copied only when present; a null sysTipMsg still posts a type-10 entry
        // with empty text and no colors.
        sysTipMsg?.fontColor?.apply {
            tempProps[ChatInfoKeys.FONT_COLOR] = this
        }
        sysTipMsg?.backgroundColor?.apply {
            tempProps[ChatInfoKeys.BACKGROUND_COLOR] = this
        }
        sendMessageToSelf(10, sysTipMsg?.message ?: "", tempProps)
    }

    override fun sendBizSystemTipsV2(sysTipMsg: GirgirLiveplay.TextMsg?) {
        val tempProps = HashMap<String, String>()
        sysTipMsg?.backgroundColor?.apply {
            tempProps[ChatInfoKeys.BACKGROUND_COLOR] = this
        }
        // Unlike sendBizSystemTips, only the background color is carried, and the text comes from
        // content.
        sendMessageToSelf(13, sysTipMsg?.content ?: "", tempProps)
    }

    override fun attemptInviteUserOnMic(anchorInfo: LpfUser.UserInfo) {
        // The interval comes from config only when the task is first made; the task ticks every
        // 1000L.
        if (micCountDownTask == null) {
            val micInterval =
            AppConfigV2.get(AppConfigKey.CHAT_ROOM_COMMON_CONFIG, ChatRoomCommonConfig::class.java)
                    ?.guideOnMicInterval
                    ?: 30
            Log.i(TAG_MODULE, "onMicInterval" + " = " + micInterval)
            micCountDownTask = CountDownTask(micInterval, 1000L)
        }
        // Stored before start so countDownFinish reads this anchor; repeated calls reuse the same
        // task, set the tag and callback again, and call start again.
        this.anchorInfo = anchorInfo
        micCountDownTask?.setTag(CountDownTags.micTag())
        micCountDownTask?.setCallback(this)
        micCountDownTask?.start()
    }

    override fun attemptInviteUserFollowAnchor(anchorInfo: LpfUser.UserInfo) {
        if (followCountDownTask == null) {
            val focusInterval =
            AppConfigV2.get(AppConfigKey.CHAT_ROOM_COMMON_CONFIG, ChatRoomCommonConfig::class.java)
                    ?.guideFocusInterval
                    ?: 10
            Log.i(TAG_MODULE, "focusInterval" + " = " + focusInterval)
            followCountDownTask = CountDownTask(focusInterval, 1000L)
        }
        this.anchorInfo = anchorInfo
        followCountDownTask?.setTag(CountDownTags.followTag())
        followCountDownTask?.setCallback(this)
        followCountDownTask?.start()
    }

    /**
     * Ticks are ignored; only countDownFinish acts.
     */
    override fun countDown(sec: Int, tag: String?) {

    }

    /**
     * Start events are ignored as well.
     */
    override fun countDownStart(tag: String?) {

    }

    override fun countDownFinish(tag: String?) {
        // The tag tells the two timers apart. A finished task is stopped and detached but not set
        // to null, so a later attempt call reuses it.
        if (tag == CountDownTags.micTag()) {
            micCountDownTask?.stop()
            micCountDownTask?.detach()
            sendAnchorSystemMessage(ChatMessageType.MIC_INVITE, ResourceUtil.getString(R.string.msg_invited_on_mic), anchorInfo)
        } else if (tag == CountDownTags.followTag()) {
            followCountDownTask?.stop()
            followCountDownTask?.detach()
            Axis.getService(IFollowService::class.java)?.apply {
                // The invite is posted only when the follow value is exactly false; a null status
                // or null value posts nothing. A missing anchor uid is looked up as 0.
                if (getFollowStatusData(anchorInfo?.uid ?: 0L, true)?.value == false) {
                    sendAnchorSystemMessage(ChatMessageType.FOLLOW_INVITE, ResourceUtil.getString(R.string.msg_invited_follow), anchorInfo)
                }
            }
        }
    }

    /**
     * Posts a message shown as sent by the given user: nickname, avatar, medal, frame and sender
     * uid come from info, while the mention list holds the current uid. A null info posts nothing.
     */
    protected fun sendAnchorSystemMessage(type: Int, msg: String, info : LpfUser.UserInfo?) {
        if (info == null) {
            return
        }
        val userInfo = UserInfoConverter.convert(info)
        val tempProps = HashMap<String, String>()
        tempProps[ChatInfoKeys.NICK_NAME] = info.nickName
        tempProps[ChatInfoKeys.ALTA_UIDS] = Gson().toJson(longArrayOf(AuthModel.getUid()))
        tempProps[ChatInfoKeys.AVATAR_URL] = userInfo?.avatarUrl ?: ""
        val anchorUserInfo = UserInfoConverter.convert(info)
        tempProps[ChatInfoKeys.VIP_MEDAL] = anchorUserInfo?.vipLevelInfo?.vipMedal ?: ""
        tempProps[ChatInfoKeys.AVATAR_FRAME_URL] = anchorUserInfo?.avatarFrames?.getOrNull(0)?.frameUrl ?: ""
        tempProps[ChatInfoKeys.IS_USER_MESSAGE] = true.toString()
        tempProps[ChatInfoKeys.SENDER_UID] = info.uid.toString()
        sendMessageToSelf(type, msg, tempProps)
    }

    override fun sendWelcomeMsg(sid: String, anchorInfo: LpfUser.UserInfo?) {
        // Requires a sid accepted by CountDownTags.isValidSid and a known anchor; otherwise
        // nothing is posted.
        if (CountDownTags.isValidSid(sid) == false || anchorInfo == null) {
            return
        }
        val sendUser = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.nickName
        val nickName = ChatInputTextUtil.format(sendUser)
        // Picks a random entry from the welcome list. The text, prefixed with the current user's
        // formatted nickname, is then posted as a chat entry from the anchor.
        val welcome = CountDownTags.welcomeMessages().get(RandomUtil.randomInt(0, CountDownTags.welcomeMessages().size - 1))
        sendAnchorSystemMessage(ChatMessageType.CHAT, "$nickName $welcome", anchorInfo)
    }

    override fun sendImageMessage(url: String, toSelf: Boolean) {
        // Posts nothing when there is no current user info.
        val userInfo = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
        userInfo?.apply {
            val tempProps = HashMap<String, String>()
            tempProps[ChatInfoKeys.NICK_NAME] = this.nickName
            tempProps[ChatInfoKeys.ALTA_UIDS] = Gson().toJson(longArrayOf(AuthModel.getUid()))
            tempProps[ChatInfoKeys.AVATAR_URL] = this.oldAvatarUrl
            tempProps[ChatInfoKeys.VIP_MEDAL] = this.vipLevelInfo?.vipMedal ?: ""
            tempProps[ChatInfoKeys.AVATAR_FRAME_URL] = this.avatarFrames?.getOrNull(0)?.frameUrl ?: ""
            tempProps[ChatInfoKeys.IS_USER_MESSAGE] = true.toString()
            tempProps[ChatInfoKeys.SENDER_UID] = this.uid.toString()
            tempProps[ChatInfoKeys.PAY_LEVEL] = (payGrowth?.payLevel?:0).toString()
            val logoUrl = payGrowth?.payGrowthLogos?.getOrNull(0)?.logoUrl ?: ""
            if (!TextUtils.isEmpty(logoUrl)) {
                tempProps[ChatInfoKeys.PAY_GROWTH_LOGO_URL] = logoUrl
            }
            // 11: image message
            if (toSelf) {
                // toSelf selects sendMessageToSelf or sendChatRoomMessage; either way the URL is
                // the message text and the props are the same.
                sendMessageToSelf(11, url, tempProps)
            } else {
                sendChatRoomMessage(11, url, tempProps, null)
            }
        }
    }

    /**
     * Reduces both kinds of failure to onDataNotAvailable. Transport errors pass resultCode and
     * description; a response with a non-zero code passes that code and its message. Only code 0
     * reaches onDataLoaded.
     */
    private fun queryUserBalanceForTopIm(callback : IDataCallback<GirgirLiveplay.QueryUserBalanceForTopImResp>) {
        // The request is sent with its default fields; nothing is set on it before sending.
        var req = GirgirLiveplay.QueryUserBalanceForTopImReq()
        val mRequest = ProtocolRequest().apply {
            functionName = "queryUserBalanceForTopIm"
            serverName = "girgirLivePlay"
            param = req
        }
        Logger.info(TAG_MODULE, "mFunctionName: ${mRequest.functionName} mServerName: ${mRequest.serverName} mReqParam: ${mRequest.param}")
        ProtocolService.send(
        mRequest,
        object : ProtocolService.CallBack<GirgirLiveplay.QueryUserBalanceForTopImResp> {
            // Supplies an empty instance of the expected response type for this call.
            override fun get(): GirgirLiveplay.QueryUserBalanceForTopImResp {
                return GirgirLiveplay.QueryUserBalanceForTopImResp()
            }

            override fun onMessageFail(errorResult: ServiceFailResult, e: Exception?) {
                Logger.info(TAG_MODULE, "queryUserBalanceForTopImReq onError [errorCode : ${errorResult.resultCode} - ${errorResult.description}]$e")
                callback?.onDataNotAvailable(errorResult.resultCode, errorResult.description)
            }

            override fun onMessageSuccess(result: MessageResponse<GirgirLiveplay.QueryUserBalanceForTopImResp>) {
                var resp: GirgirLiveplay.QueryUserBalanceForTopImResp = result.message
                Logger.info(TAG_MODULE, "queryUserBalanceForTopImReq ${if (resp.code == 0) "Success " else "onError"}code : ${resp.code} -  ${resp.message }]")
                if (resp.code == 0) {
                    callback?.onDataLoaded(resp)
                }else{
                    callback?.onDataNotAvailable(resp.code, resp.message)
                }
            }
        }
        )
    }

    /**
     * Sends the deduct request for a type-12 message. Success and failure are both only logged,
     * nothing is returned to the caller, and there is no retry.
     */
    fun deductForTopIm () {
        var req = GirgirLiveplay.DeductForTopImReq()
        val mRequest = ProtocolRequest().apply {
            functionName = "deductForTopIm"
            serverName = "girgirLivePlay"
            param = req
        }
        Logger.info(TAG_MODULE, "mFunctionName: ${mRequest.functionName} mServerName: ${mRequest.serverName} mReqParam: ${mRequest.param}")
        ProtocolService.send(
        mRequest,
        object : ProtocolService.CallBack<GirgirLiveplay.DeductForTopImResp> {
            override fun get(): GirgirLiveplay.DeductForTopImResp {
                return GirgirLiveplay.DeductForTopImResp()
            }

            override fun onMessageFail(errorResult: ServiceFailResult, e: Exception?) {
                Logger.info(TAG_MODULE, "deductForTopImReq onError [errorCode : ${errorResult.resultCode} - ${errorResult.description}]$e")
            }

            override fun onMessageSuccess(result: MessageResponse<GirgirLiveplay.DeductForTopImResp>) {
                var resp: GirgirLiveplay.DeductForTopImResp = result.message
                Logger.info(TAG_MODULE, "deductForTopImReq ${if (resp.code == 0) "Success " else "onError"}code : ${resp.code} -  ${resp.message }]")
            }
        }
        )
    }

    companion object {
        /**
         * Log tag shared by Logger and Log calls throughout this module.
         */
        private const val TAG_MODULE = "PubScreenImpl"
    }
}
