/*
 * Turns chat-room events and server broadcasts into public-screen chat lines, and sends the user's
 * own chat input. At construction it subscribes to the Sly bus, which delivers PushMessage and
 * RevenueBroadcastEvent objects to the @MessageBinding handlers. It also registers three
 * ChatRoomApi callbacks, and onCleared releases both. Each handler filters on funcName/serverName,
 * decodes the protobuf payload and builds a HashMap of ChatStyleKey props. It hands that map to
 * sendMessageToSelf, while outgoing user text goes through sendMessage. The realNameVerified flag
 * caches a successful real-name check so that later calls to verifyRealNameAndAllowPublicScreen
 * skip the remote query.
 */
package com.duowan.voice.room.chat

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import axis.ServiceHub
import log.LogUtil
import app.url.UrlConfig
import auth.UserSession
import com.athena.live.publicscreen.IPublicScreenUIService
import com.duowan.voice.room.chat.view.viewholder.ChatMessageType
import com.duowan.voice.room.chat.view.viewholder.ChatStyleKey
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusSession
import com.girgir.proto.nano.FindYouBroadcast
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.gift.VipEntranceInfo
import com.google.protobuf.nano.MessageNano
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.live.api.channel.ChatRoomCallback
import tv.athena.live.api.chatroom.ChatRoomApi
import tv.athena.util.AppContextHolder
import push.PushMessage
import push.RevenueBroadcastEvent

/**
 * A ViewModel, so its lifetime and the viewModelScope used in the real-name callbacks end in
 * onCleared.
 */
class ChatDataSource : ViewModel() {

    /**
     * Set only from a successful real-name query (code 0); once true,
     * verifyRealNameAndAllowPublicScreen answers true without asking the server again.
     */
    var realNameVerified = false

    /**
     * Subscribing here and unsubscribing in onCleared keeps bus delivery and the ChatRoomApi
     * callbacks tied to this instance's lifetime; if ChatRoomApi is absent, none of the three
     * callbacks are registered.
     */
    init {
        Sly.subscribe(this)

        ServiceHub.AxisServices.getService(ChatRoomApi::class.java)?.also {
            it.addUserChatDisableCallback(object : ChatRoomApi.IDisableCallback {
                override fun onUserMuted(muted: Boolean) {
                    if (muted) ToastUtil.showToastRes(R.string.room_ban_chat) else ToastUtil.showToastRes(R.string.room_unban_chat)
                }
            })


            it.addSensitiveWordsCallback(object : ChatRoomApi.ISensitiveWordsCallback {

                override fun onSensitiveWords(hasSensitive: Boolean) {
                    if (hasSensitive) {
                        ToastUtil.showToastRes(R.string.regular_report_im_sensitive)
                    }
                }
            })

            it.addMessageReceiveListener(object : ChatRoomApi.IReceiveMessageCallback {
                override fun onReceiveMessage(
                    messageType: Int,
                    senderUid: Long,
                    roomSid: Long,
                    senderName: String?,
                    message: String?,
                    map: HashMap<String, String>?
                ) {
                    // The list scrolls only for messages whose sender is the current user and
                    // whose room matches the active session sid; messages from others or from
                    // other rooms leave the scroll position alone.
                    if (senderUid == UserSession.getMyUid() && roomSid == ZeusSession.sid) {
                        ServiceHub.AxisServices.getService(IPublicScreenUIService::class.java)?.scollToEnd()
                    }
                }
            })
        }
    }

    /**
     * The sid check comes first in the when, so a current-room group id is parsed as a
     * current-room message. The literal group id is routed to the all-rooms parser, and any other
     * group id is ignored.
     */
    @MessageBinding
    fun commonBroadcastEvent(event: RevenueBroadcastEvent) {
        if (event.serverName == "girgirLivePlay" && event.funcName == "commonBroadcast") {
            LogUtil.info(TAG, "commonBroadcastEvent() groupId: ${event.groupId}, groupType: ${event.groupType}")
            when (event.groupId) {
                ZeusSession.sid -> parseCurrentRoomMessage(event)
                8888L -> parseAllRoomMessage(event)
            }
        }
    }

    /**
     * The removals mirror the three add calls in init, so no ChatRoomApi callback still holds this
     * ViewModel after it is cleared.
     */
    override fun onCleared() {
        Sly.unSubscribe(this)

        ServiceHub.AxisServices.getService(ChatRoomApi::class.java)?.also {
            it.removeUserChatDisableCallback()
            it.removeSensitiveWordsCallback()
            it.removeMessageRecieveListener()
        }
        super.onCleared()
    }


    /**
     * Public-screen notices arriving as RevenueBroadcastEvent; registerUnicast repeats this logic
     * for PushMessage, but without the range/sid filter below.
     */
    @MessageBinding
    fun onPublicScreen(event: RevenueBroadcastEvent) {
        if (event.funcName == "publicScreenMsgBroadCast" && event.serverName == "girgirNotice") {
            // A payload that fails to decode is replaced by an empty message instance instead of
            // throwing. Its content is then empty, so the empty-content check below drops it.
            val dataPs = kotlin.runCatching {
                MessageNano.mergeFrom(FindYouBroadcast.PublicScreenMsgBroadCast::class.java.newInstance(), event.data)
            }.getOrNull() ?: FindYouBroadcast.PublicScreenMsgBroadCast::class.java.newInstance()

            LogUtil.info(TAG, "publicScreenMsgBroadCast:" + event + " " + dataPs + " ")

            // A message with range 5 is shown only in the room whose sid it carries; every other
            // range passes this check.
            if (dataPs.range == 5 && dataPs.sid != ZeusSession.sid) {
                LogUtil.info(TAG, "不展示公屏")
                return
            }

            val msg = dataPs.psMsg.msg
            if (TextUtils.isEmpty(msg?.content)) {
                LogUtil.info(TAG, "不展示公屏")
                return
            }

            val content = msg?.content ?: ""

            val props = HashMap<String, String>()
            val action = dataPs.psMsg.action
            // Missing action fields fall back to a fixed colour, a fixed button text and an empty
            // jump URL, so all three keys are always present in props.
            props[ChatStyleKey.ACTION_COLOR] = action?.color ?: "#fffaaa"
            props[ChatStyleKey.ACTION_TEXT] = action?.content ?: "我要参与"
            props[ChatStyleKey.ACTION_URL] = action?.jumpUrl ?: ""
            // Type 13 is the same type handleTextMessage uses for public-screen text.
            sendMessageToSelf(13, content, props)
        }
    }

    @MessageBinding
    fun onSendFollowStatusMessage(event: RevenueBroadcastEvent) {
        // Matches on funcName only, so a followBroadcast from any serverName is handled.
        if (event.funcName == "followBroadcast") {
            LogUtil.info(TAG, "follow notice")

            // Unlike the public-screen handlers, this parse is not wrapped in runCatching, so a
            // payload that fails to decode throws out of this handler.
            val followBroadcastEntity =
                GirgirLiveplay.FollowBroadcastMessage.parseFrom(event.data)

            val props = HashMap<String, String>()
            props[ChatStyleKey.FOLLOWER_NICKNAME] = followBroadcastEntity?.userInfoA?.nickName ?: ""
            props[ChatStyleKey.FOLLOWER_UID] = followBroadcastEntity?.userInfoA?.uid?.toString() ?: ""
            props[ChatStyleKey.FOLLOWED_UID] = followBroadcastEntity?.userInfoB?.uid?.toString() ?: ""
            props[ChatStyleKey.AVATAR_URL] = followBroadcastEntity?.userInfoA?.avatarUrl ?: ""
            props[ChatStyleKey.AVATAR_FRAME_URL] =
                followBroadcastEntity?.userInfoA?.avatarFrames?.firstOrNull()?.frameUrl ?: ""
            props[ChatStyleKey.VIP_BADGE_URL] =
                UrlConfig.getVipBadgeUrl(followBroadcastEntity?.userInfoA?.vipLevelInfo) ?: ""
            val uid = UserSession.getMyUid()
            // Props are built for every follow event, but a line is shown only when the followed
            // user (userInfoB) is the current user, for example uid 42 followed while the session
            // uid is 42.
            if (followBroadcastEntity?.userInfoB?.uid == uid) {
                props[ChatStyleKey.FOLLOW_STATE] = "0"
                sendMessageToSelf(ChatMessageType.FOLLOW, "对方关注了你", props)
            }
        }
        // Only fetches the read and write lock views; nothing is locked here
        val lock = ReentrantReadWriteLock()
        lock.readLock()
        lock.writeLock()
    }

    /**
     * Unicast counterpart of onPublicScreen: it decodes the same way and uses the same defaults,
     * but shows every non-empty notice regardless of range or sid.
     */
    @MessageBinding
    fun registerUnicast(event: PushMessage) {
        if (event.funcName == "publicScreenMsgBroadCast" && event.serverName == "girgirNotice") {
            val dataPs = kotlin.runCatching {
                MessageNano.mergeFrom(
                    FindYouBroadcast.PublicScreenMsgBroadCast::class.java.newInstance(),
                    event.data
                )
            }.getOrNull() ?: FindYouBroadcast.PublicScreenMsgBroadCast::class.java.newInstance()

            LogUtil.info(TAG, "publicScreenMsgBroadCast:" + event + " " + dataPs + " ")

            val msg = dataPs.psMsg.msg
            if (TextUtils.isEmpty(msg?.content)) {
                LogUtil.info(TAG, "不展示公屏")
                return
            }

            val content = msg?.content ?: ""

            val props = HashMap<String, String>()
            val action = dataPs.psMsg.action
            props[ChatStyleKey.ACTION_COLOR] = action?.color ?: "#fffaaa"
            props[ChatStyleKey.ACTION_TEXT] = action?.content ?: "我要参与"
            props[ChatStyleKey.ACTION_URL] = action?.jumpUrl ?: ""
            sendMessageToSelf(13, content, props)
        }
    }

    /**
     * Nothing is shown when the message or its userInfo is null; otherwise the sender's profile
     * fields become props and the message text is shown as a TALK line.
     */
    fun handleTalkMessage(message: GirgirLiveplay.TalkMessage?) {
        message?.userInfo?.apply {
            val props = HashMap<String, String>()
            props[ChatStyleKey.NICKNAME] = this.nickName
            props[ChatStyleKey.AVATAR_URL] = this.oldAvatarUrl
            props[ChatStyleKey.VIP_BADGE_URL] = UrlConfig.getVipBadgeUrl(this.vipLevelInfo) ?: ""
            props[ChatStyleKey.AVATAR_FRAME_URL] = this.avatarFrames?.firstOrNull()?.frameUrl ?: ""
            props[ChatStyleKey.IS_TALK_MESSAGE] = "true"
            props[ChatStyleKey.UID] = this.uid.toString()
            // A missing payGrowth gives PAY_LEVEL "0".
            props[ChatStyleKey.PAY_LEVEL] = (this.payGrowth?.payLevel ?: 0).toString()

            // PAY_LEVEL_LOGO is added only when the first logo has a non-empty URL, so a null,
            // empty or blank-URL logo list leaves the key out.
            if (!this.payGrowth?.payGrowthLogos.isNullOrEmpty()) {
                val iconUrl = this.payGrowth?.payGrowthLogos?.firstOrNull()?.logoUrl ?: ""
                if (!TextUtils.isEmpty(iconUrl)) {
                    props[ChatStyleKey.PAY_LEVEL_LOGO] = iconUrl
                }
            }

            sendMessageToSelf(ChatMessageType.TALK, message.message, props)
        }
    }

    /**
     * Colours are added only when present. A null message still produces a type-10 line, with
     * empty content and no style props.
     */
    fun handleSystemMessage(message: GirgirLiveplay.SystemMessage?) {
        val props = HashMap<String, String>()
        message?.fontColor?.also {
            props[ChatStyleKey.FONT_COLOR] = it
        }
        message?.backgroundColor?.also {
            props[ChatStyleKey.BACKGROUND_COLOR] = it
        }
        sendMessageToSelf(10, message?.message ?: "", props)
    }

    /**
     * Falls back to the uid as text when the user service, the user info or the nickname is
     * missing or empty; for example, an empty nickname with uid 123 yields "123".
     */
    fun getCurrentUserName(): String {
        return ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.nickName
            ?.takeIf { !TextUtils.isEmpty(it) } ?: UserSession.getMyUid().toString()
    }

    /**
     * Every parse runs inside one try, so a bad outer or inner payload is logged by the catch and
     * never reaches the bus caller. Message types 0, 1, 4 and 5 are handled, and any other type is
     * only logged as a warning.
     */
    fun parseCurrentRoomMessage(event: RevenueBroadcastEvent) {
        try {
            val commonBroadcast = GirgirLiveplay.CommonBroadcast.parseFrom(event.data)
            LogUtil.info(TAG, "parseMessageInCurrentRoom, type:${commonBroadcast.msgType}")

            when (commonBroadcast.msgType) {
                0 -> {
                    LogUtil.info(TAG, "parseMessageInCurrentRoom ENTRANCE_EFFECT")
                    val message =
                        GirgirLiveplay.EntranceEffectMessage.parseFrom(commonBroadcast.any.value)

                    // The labelled return below leaves only this lambda, so the current user's own
                    // entrance effect is skipped without affecting the rest of the method.
                    message?.userInfo?.also takeIf@{ userInfo ->

                        if (userInfo.uid == UserSession.getMyUid()) {
                            LogUtil.info(TAG, "如果是自己的进场特效，不显示")
                            return@takeIf
                        }

                        val vipEntranceInfo = VipEntranceInfo(
                            userInfo.uid,
                            userInfo.nickName,
                            userInfo.avatarUrl,
                            1,
                            userInfo.entranceEffects?.firstOrNull()?.effectUrl
                                ?: "",
                            "",
                            AppContextHolder.sAppContext
                                .getString(R.string.revenue_vip_coming)
                        )
                        LogUtil.info(TAG, "parseMessageInCurrentRoom showEntrance, info:$vipEntranceInfo")
                        // The entrance effect is not put on the chat list here; it is posted back
                        // onto the Sly bus as a VipEntranceInfo for whichever subscriber handles
                        // that type.
                        Sly.postMessage(vipEntranceInfo)
                    }
                }
                1 -> {
                    handleTalkMessage(
                        GirgirLiveplay.TalkMessage.parseFrom(
                            commonBroadcast.any.value
                        )
                    )
                }
                4 -> {

                    handleSystemMessage(
                        GirgirLiveplay.SystemMessage.parseFrom(
                            commonBroadcast.any.value
                        )
                    )
                }

                5 -> {
                    val any = commonBroadcast.any
                    //公屏消息
                    GirgirLiveplay.TextMsg.parseFrom(any.value).let {
                        LogUtil.info(TAG, "parseMessageInCurrentRoom() PUBLIC_SCREEN_SYS_MESSAGE_V2 msg: $it")
                        handleTextMessage(it)
                    }
                }

                else -> LogUtil.warn(TAG, "parseMessageInCurrentRoom, else: ${commonBroadcast.msgType}")
            }
        } catch (e: Exception) {
            // Exceptions thrown by handleTalkMessage, handleSystemMessage or handleTextMessage are
            // also caught here.
            LogUtil.error(TAG, "parse parseMessageInCurrentRoom error", e)
        }
    }

    /**
     * Only type 5 text messages are shown from the all-rooms group; every other type is logged and
     * dropped.
     */
    fun parseAllRoomMessage(event: RevenueBroadcastEvent) {
        try {
            val commonBroadcast = GirgirLiveplay.CommonBroadcast.parseFrom(event.data)
            LogUtil.info(TAG, "parseMessageInAllRoom, type:${commonBroadcast.msgType}")
            when (commonBroadcast.msgType) {
                5 -> {
                    val any = commonBroadcast.any
                    //公屏消息
                    GirgirLiveplay.TextMsg.parseFrom(any.value).let {
                        LogUtil.info(TAG, "parseMessageInAllRoom() PUBLIC_SCREEN_SYS_MESSAGE_V2 msg: $it")
                        handleTextMessage(it)
                    }
                }

                else -> LogUtil.warn(TAG, "parseMessageInAllRoom, else: ${commonBroadcast.msgType}")
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "parse parseMessageInAllRoom error", e)
        }
    }

    /**
     * A null msg still yields an empty type-13 line; BACKGROUND_COLOR is set only when the message
     * carries one.
     */
    fun handleTextMessage(msg: GirgirLiveplay.TextMsg?) {
        val props = HashMap<String, String>()
        msg?.backgroundColor?.also {
            props[ChatStyleKey.BACKGROUND_COLOR] = it
        }
        sendMessageToSelf(13, msg?.content ?: "", props)
    }

    /**
     * Calls action with true when posting is allowed and false when it is blocked. If the check is
     * needed and IUserService is absent, action is never called.
     */
    fun verifyRealNameAndAllowPublicScreen(activity: Activity?, action: ((Boolean) -> Unit)?) {
        // A missing IBizSwitchService counts as the switch being on, which allows posting
        // immediately.
        val isVerifyRealName = ServiceHub.AxisServices.getService(IBizSwitchService::class.java)
            ?.isBizAvailable(0) ?: true
        if (isVerifyRealName || realNameVerified) {
            action?.invoke(true)
            return
        }

        ServiceHub.AxisServices.getService(IUserService::class.java)?.also {
            it.isUserVerifyRealName(
                UserSession.getMyUid(),
                object : IDataCallback<GirgirUser.GetSaAuthInfoResp> {
                    override fun onDataLoaded(result: GirgirUser.GetSaAuthInfoResp) {
                        // Switching to Main lets the dialog be shown from the callback; because
                        // the coroutine runs in viewModelScope, it is cancelled if the ViewModel
                        // is cleared first.
                        viewModelScope.launch(Dispatchers.Main) {
                            LogUtil.info(TAG, "initUserInfo succeed. uid = ${result.uid}, auth status= ${result.authStatus}")
                            // A non-zero code leaves realNameVerified unchanged and answers false.
                            if (result.code == 0) {
                                realNameVerified = result.authStatus == 1
                                // Only authStatus 0 with a live activity shows the prompt and
                                // answers false. Any other status, or status 0 with a null or
                                // destroyed activity, answers true; for example, authStatus 1 sets
                                // the cache and answers true.
                                if (result.authStatus == 0
                                    && activity != null && !activity.isDestroyed
                                ) {
                                    //未实名认证
                                    CommonDialog.Builder()
                                        .content(
                                            ResourceHelper
                                                .getString(R.string.one_realname)
                                        )
                                        .cancel(
                                            ResourceHelper
                                                .getString(R.string.one_realname_no)
                                        )
                                        .confirmText(
                                            ResourceHelper
                                                .getString(R.string.one_realname_yes)
                                        )
                                        .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                            override fun onConfirm() {
                                                // Starts certification from the same activity that
                                                // hosts the dialog.
                                                ServiceHub.AxisServices.getService(ICertificationService::class.java)?.startCertification(activity)
                                            }
                                        })
                                        .build()
                                        .show(activity)
                                    action?.invoke(false)
                                } else {
                                    action?.invoke(true)
                                }
                            } else {
                                action?.invoke(false)
                            }
                        }
                    }

                    // Any query failure blocks posting; errorCode and desc are not inspected.
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        viewModelScope.launch(Dispatchers.Main) {
                            action?.invoke(false)
                        }
                    }

                })
        }
    }

    /**
     * Passes the room ids straight to ChatRoomApi and does nothing if that service is absent.
     */
    fun initConfig(sid: Long, subSid: Long) {
        ServiceHub.AxisServices.getService(ChatRoomApi::class.java)?.initConfig(sid, subSid)
    }

    fun sendChatInputMessage(message: String, action: (success: Boolean) -> Unit) {
        LogUtil.info(TAG, "sendChatInputMessage message$message")
        val props = HashMap<String, String>()
        // The avatar is added only when it is non-empty, so the !! below cannot see null.
        val oldAvatarUrl = ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.oldAvatarUrl
        if (!TextUtils.isEmpty(oldAvatarUrl)) {
            props[ChatStyleKey.AVATAR_URL] = oldAvatarUrl!!
        }

        // Without current user info, only the avatar (if any) is sent. VIP_BADGE_URL needs a
        // non-null vipLevelInfo, while AVATAR_FRAME_URL, PAY_LEVEL and MEDAL_ICON_URL always get a
        // value, defaulting to "", "0" and "".
        ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.also { userInfo ->
            if (userInfo.vipLevelInfo != null) {
                val vipLevel = UrlConfig.getVipBadgeUrl(userInfo.vipLevelInfo) ?: ""
                props[ChatStyleKey.VIP_BADGE_URL] = vipLevel
            }
            props[ChatStyleKey.AVATAR_FRAME_URL] = userInfo.avatarFrames?.firstOrNull()?.frameUrl ?: ""

            props[ChatStyleKey.PAY_LEVEL] = (userInfo.payGrowth?.payLevel ?: 0).toString()

            if (!userInfo.payGrowth?.payGrowthLogos.isNullOrEmpty()) {
                val iconUrl = userInfo.payGrowth?.payGrowthLogos?.firstOrNull()?.logoUrl ?: ""
                if (!TextUtils.isEmpty(iconUrl)) {
                    props[ChatStyleKey.PAY_LEVEL_LOGO] = iconUrl
                }
            }

            val schemeUrl = userInfo.medals?.firstOrNull()?.iconUrl ?: ""
            props[ChatStyleKey.MEDAL_ICON_URL] = schemeUrl
        }

        // Reduces the ChatRoomCallback result to a single boolean for action; if ChatRoomApi is
        // absent, action is never called.
        sendMessage(ChatMessageType.TALK, message, props, object : ChatRoomCallback {
            override fun onSuccess(resCode: Int?, topSid: Long?) {
                action.invoke(true)
            }

            override fun onFailed(sdkErrCode: Int?, error: String?) {
                action.invoke(false)
            }

        })
    }

    /**
     * Sends as the current uid and display name, wrapping the caller's callback so both outcomes
     * are logged before being forwarded; a null callback means the outcome is only logged.
     */
    fun sendMessage(
        type: Int,
        content: String,
        props: HashMap<String, String>?,
        chatRoomCallback: ChatRoomCallback? = null
    ) {
        LogUtil.info(TAG, "sendMessage type$type message$content props$props")
        ServiceHub.AxisServices.getService(ChatRoomApi::class.java)?.sendMessage(
            type,
            UserSession.getMyUid(),
            getCurrentUserName(),
            content,
            props,
            object : ChatRoomCallback {
                override fun onSuccess(resCode: Int?, topSid: Long?) {
                    LogUtil.info(TAG, "onSuccess message$content resCode$resCode topSid$topSid")
                    chatRoomCallback?.onSuccess(resCode, topSid)
                }

                override fun onFailed(sdkErrCode: Int?, error: String?) {
                    LogUtil.info(TAG, "onFailed message$content sdkErrCode$sdkErrCode error$error")
                    chatRoomCallback?.onFailed(sdkErrCode, error)
                }

            }
        )
    }

    /**
     * Delegates with the current uid and passes props, extraInfo and the callback unchanged;
     * nothing happens if ChatRoomApi is absent.
     */
    fun sendMessageToSelf(type: Int, content: String, props: HashMap<String, String>? = null, extraInfo: Any? = null, chatRoomCallback: ChatRoomCallback? = null) {
        ServiceHub.AxisServices.getService(ChatRoomApi::class.java)?.sendMessageToSelf(type, UserSession.getMyUid(), content, props, extraInfo, chatRoomCallback)
    }

    companion object {
        private const val TAG = "ChatDataSource"
    }
}
