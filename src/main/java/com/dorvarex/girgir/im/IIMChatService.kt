package com.dorvarex.girgir.im

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.im.config.LatestUnreadMsg
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.lorranex.turnover.gift.bean.GiftInfo
import com.yy.spf.proto.nano.SpfImcustom
import family.FamilySession

/**
 * 私聊服务：打开私聊、发消息、未读数等
 */
interface IIMChatService {

    /** Which guard rank list to query: those who guard me, or those I guard. */
    enum class GuardRank(val value: Int) {
        GUARDME(1),
        MEGUARD(2)
    }

    /** The uid of the chat now open, 0 when none is. */
    var currentChatUid: Long

    val countryKey: String?

    val unreadAllCount: LiveData<Int>?

    val unreadSessionCount: LiveData<Int>?

    val latestUnreadMsg: LiveData<LatestUnreadMsg?>?

    val visitorLiveData: LiveData<GirgirUser.GetRecentVisitorsTipsResp>?

    val familySessionLiveData: LiveData<FamilySession>?

    fun toChat(context: Context, uid: Long, chatFrom: ChatFrom)

    /** Shows the user's chat sessions in a dialog over [context] (the room's message button). */
    fun showSessionDialog(context: Context) = com.dorvarex.girgir.im.ui.session.SessionDialog().show(context)

    fun clearCurrentChatUid()

    /** The chat with uid is now open. */
    fun addCurrentChatUid(uid: Long) {
        currentChatUid = uid
    }

    /** The confession gift bar of the open chat, which shows the confession gifts sent. */
    fun setConfessionGiftDataSource(bar: com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar)

    /** A prize for a charge arrived (chargeEventGivenPrizeUniCast); the IM side refreshes what it shows of it. */
    fun updateWhenRevcFreePrize() {}

    fun isChatActivity(activity: Activity?): Boolean

    fun isOnIMPage(): Boolean

    fun haveSessionWithUid(uid: Long): Boolean

    fun sendTextMessage(uid: Long, message: String, callback: IDataCallback<Boolean>? = null)

    fun sendTextMsg(uid: Long, messages: List<String>, callback: IDataCallback<Boolean>? = null)

    /** Sends [content] to [uid]; [textCensorSource] tells the text check where the text comes from (1: an accost). */
    fun sendText(uid: Long, content: String, callback: IDataCallback<Boolean>? = null, textCensorSource: Int = 0)

    /** Sends the recorded audio at [audioUrl] ([duration] seconds) to [uid]. */
    fun sendAudio(uid: Long, audioUrl: String?, duration: Int, textCensorSource: Int = 0, callback: IDataCallback<Boolean>? = null)

    fun sendVideoChatMsg(uid: Long, msg: SpfImcustom.MediaChatConclusionMsg)

    fun sendGiftMsg(
        context: Context,
        uid: Long,
        giftId: Int,
        amount: Int,
        toUser: GirgirUser.UserInfo?,
        callback: (Boolean) -> Unit
    )

    /** Sends [uid] a gift invite: asks them to send the gift [giftInfo] (the gift bar's invite). */
    fun sendGift(uid: Long, giftInfo: SpfImcustom.GiftInfo)

    fun sendOldFriendRandomMsgs(list: List<OldFriendRandomMsg>, uidList: List<Long>)

    fun sendMatchMakerSenderTips(uid: Long, tips: String)

    fun sendMatchMakerRecverTips(uid: Long, tips: String)

    fun showUnlockVideoChatDialog(context: Context, uid: Long, businessType: Int, msgContent: String, onDismiss: () -> Unit)

    fun heartBeat(uid: Long): Boolean

    fun getAlreadyHeartBeatIds(): LiveData<ArrayList<Long>>?

    fun sendHeartBeatMsg(interval: Long, loop: Boolean, callback: ((Boolean) -> Unit)?)

    fun getImCacheGiftListMap(): Map<Int, GiftInfo>?

    fun updateBaggageMsgUnable(msgUuid: String)

    fun updateMissYouMsgUnable(msgUuid: String)

    fun updateUserIntimacyCache(uid: Long, intimacy: Long)

    fun getUserIntimacy(uid: Long): Int?

    fun getChatWithConfig(callback: IDataCallback<GirgirNotice.GetImConfigResp>)

    fun gotoGuardListPage(context: Context)

    fun startTopicActivity(context: Context, type: Int, tab: Int)

    fun refreshTopicList()

    fun clearRecentVisitors()

    fun initGroupChat()

    fun startReportOpenIMJob()

    fun textRichText()

    /** Renews the IM login when the cloud answers that its token expired (error 1005). */
    fun refreshToken()

    /** A user went online (the old-friend login notice): the local records of that user show it. */
    fun updateLocalUserStatusWhenGoOnline(uid: Long)
}
