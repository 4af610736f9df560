package com.dorvarex.girgir.publicscreen

import com.dorvarex.girgir.core.IRoomServiceApi
import com.dorvarex.girgir.game.EmotionNotify
import com.girgir.proto.nano.GirgirLiveplay
import com.yy.liveplatform.proto.nano.LpfUser
import java.util.HashMap
import tv.athena.live.api.channel.ChatRoomCallback

/**
 * The blind-date room's public screen: what the user says in the room, and the messages shown on this
 * client only (system tips, follow notices, the anchor's invitations).
 */
interface IPublicScreen : IRoomServiceApi {
    /** Whether an invitation (on the mic, or to follow) has been started for an anchor. */
    fun hasAttempt(): Boolean

    /** Shows a message on this client's public screen only. */
    fun sendMessageToSelf(type: Int, message: String, props: HashMap<String, String>?, data: Any? = null, callback: ChatRoomCallback? = null)

    fun sendChatGameEmotion(emotionNotify: EmotionNotify)

    /** Sends what the user typed to the room. */
    fun sendChatInputMessage(message: String, props: HashMap<String, String>? = null)

    fun sendNormalMessageToMyself(talkMsg: GirgirLiveplay.TalkMessage?)

    fun sendDefaultBizSystemTipsOnLocal(message: String)

    fun sendBizSystemTips(sysTipMsg: GirgirLiveplay.SystemMessage?)

    fun sendBizSystemTipsV2(sysTipMsg: GirgirLiveplay.TextMsg?)

    fun attemptInviteUserOnMic(anchorInfo: LpfUser.UserInfo)

    fun attemptInviteUserFollowAnchor(anchorInfo: LpfUser.UserInfo)

    fun sendWelcomeMsg(sid: String, anchorInfo: LpfUser.UserInfo?)

    /** An image message: shown only here when [toSelf], else sent to the room. */
    fun sendImageMessage(url: String, toSelf: Boolean)
}
