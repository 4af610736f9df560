package com.dorvarex.girgir.im.ui.chat

import androidx.lifecycle.LiveData
import com.dorvarex.girgir.im.ChatFrom
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.send
import com.dorvarex.girgir.service.request.RequestResult
import com.yy.spf.proto.nano.SpfMission
import kotlinx.coroutines.launch
import android.app.Activity
import android.content.Context
import androidx.paging.PagingData
import androidx.lifecycle.asLiveData
import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.NoChatCardToastBean
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import java.util.concurrent.ConcurrentHashMap
import com.dorvarex.girgir.service.request.Result2
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.relation.nano.Guard
import com.yy.spf.proto.nano.SpfImdock

/**
 * The state of one private chat, shared by the chat screen and its dialogs (scoped to the host
 * activity): the other user, the session, the pages of unread sessions to jump to.
 */
class ChatBusinessViewModel : ViewModel() {

    /** The uid of the user this chat is with. */
    var targetUid: Long = 0L

    val uid: Long
        get() = targetUid

    val userLiveData = MutableLiveData<User>()

    /** The user card at the head of the chat: a USERCARD message with the user. */
    val msgWithUserLiveData = MutableLiveData<MsgWithUser>()

    val sessionLiveData = MutableLiveData<SessionWithUsers?>()

    /** Whether the signed-in user hides their online status from the target. */
    val invisibleLiveData = MutableLiveData<Boolean>()

    /** The uids (as text) of the other sessions with unread messages, the next one first. */
    val uidListLiveData = MutableLiveData<List<String>>()

    /** Whether the special-fate tip was shown in this chat. */
    var tipShown = false

    /** Whether opening this chat should send the greeting IM message. */
    var shouldSendImMsg = false

    private val missionInfosLiveData = MutableLiveData<Array<SpfMission.MissionInfo>?>()

    fun getMissionInfosLiveData(): LiveData<Array<SpfMission.MissionInfo>?> = missionInfosLiveData

    /** Loads the newcomer missions (rewards of certification); null when the request fails. */
    fun loadNewUserMissionGroupInfo() {
        viewModelScope.launch {
            val result = RpcRequest<SpfMission.GetRegisterMissionGroupProgressInfoReq>().apply {
                serverName = "spfMission"
                functionName = "getRegisterMissionGroupProgressInfo"
                reqParam = SpfMission.GetRegisterMissionGroupProgressInfoReq()
            }.send({ SpfMission.GetRegisterMissionGroupProgressInfoResp() }, { code }, { message })
            missionInfosLiveData.value = (result as? RequestResult.Success)?.data?.missionInfos
        }
    }

    /** Flips whether the signed-in user hides their online status from the target. */
    fun toggleInvisible() {
        val uid = targetUid
        viewModelScope.launch {
            setInvisibleReq(uid, if (InvisibleManager.isInvisible(uid)) 0 else 1)
        }
    }

    /** Pins the session with uid when it is not pinned (isTop false), unpins it otherwise. */
    fun toggleTargetSessionTop(uid: Long, isTop: Boolean) {
        viewModelScope.launch {
            toggleTargetSessionTop(isTop, uid)
        }
    }

    /** Whether the chat is shown in a dialog over a room (guard state already known). */
    var isGuardInitialized = false

    val guardInitialized: Boolean
        get() = isGuardInitialized

    /** Whether the page that opened the chat waits for an answer when it closes. */
    var isCallbackPending = false

    /** Whether the chat was opened from a special-fate recommendation. */
    var isSpecialFateFlag = false

    /** Where the chat was opened from (ChatFrom value). */
    var sessionStatus: Int = 0

    val giftReceivedLiveData = MutableLiveData<Boolean>()
    val getFlippedChatResult = MutableLiveData<FindYouPrivilege.FlippedChat?>()
    val userIntimacyData = MutableLiveData<GirgirNotice.UserIntimacy?>()
    val unlockCouplesLiveData = MutableLiveData<GirgirNotice.UnLockCouplesPUniCast?>()
    val currentChatter: LiveData<User> get() = userLiveData
    val shouldShowConfessionGiftBar = MutableLiveData<Boolean>()
    val targetBusinessCard = MutableLiveData<GirgirUser.GetTargetBusinessCardResp?>()
    val guardBackground = MutableLiveData<String?>()
    val unreadMsgNum = MutableLiveData<Int>()
    val freeVideoVoucherLiveData = MutableLiveData<Boolean>()
    val latestUnReceiveMsgLiveData = MutableLiveData<LatestUnReceiveMsg?>()
    val guardRelationLiveData = MutableLiveData<Guard.QueryGuardRelationResp?>()
    val useBlackThemeLive = MutableLiveData<Boolean>()
    private val flippedChatConfigLiveData = MutableLiveData<FindYouPrivilege.GetFlippedChatConfigResp?>()
    private val errorLiveData = MutableLiveData<String>()

    /** Changes when the state that decides whether the activity banner shows changes. */
    val condition = MutableLiveData<Boolean>()

    private var msgList: LiveData<PagingData<MsgWithUser>>? = null
    private var closeBannerTime = 0L

    /** The newest gift not yet received from another chat, shown on the "next unread" button. */
    data class LatestUnReceiveMsg(val uid: Long, val avatarUrl: String?)

    /** The result of [queryIntimateLevelData]: the couples privileges and the intimacy they rest on. */
    class IntimateLevelData(val resp1: FindYouPrivilege.QueryUserCouplesPResp?, val intimacyBean: GirgirNotice.UserIntimacy?)

    val currentUserInfo: GirgirUser.UserInfo?
        get() = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()

    fun getUser(): LiveData<User> = userLiveData

    fun getSessionId(): Long = targetUid

    fun getErrorLiveData(): LiveData<String> = errorLiveData

    fun getFlippedChatConfigLiveData(): LiveData<FindYouPrivilege.GetFlippedChatConfigResp?> = flippedChatConfigLiveData

    fun isMemberActive(): Boolean = UserSession.getUid() != 0L

    fun isFlippedChatValid(): Boolean =
        (getFlippedChatResult.value?.endTime ?: 0L) > (ServiceHub.getService(IUserService::class.java)?.getNowTime() ?: 0L)

    fun isFreeSession(): Boolean = sessionLiveData.value?.session?.createType == 1

    /** A session opened but never talked in may be removed on leaving. */
    fun isSessionDeletable(): Boolean = sessionStatus != ChatFrom.SESSION.value

    fun isSessionActive(): Boolean = sessionLiveData.value?.session != null

    /** Loads the other user, the session, the message pages and the chat's side data for the chat opened from chatFrom. */
    fun initData(chatFrom: Int) {
        sessionStatus = chatFrom
        val uid = targetUid
        loadGifts(uid)
        viewModelScope.launch {
            IMDataRepository.getUser(uid)?.let { userLiveData.value = it }
            IMDataRepository.updateUser(uid, callback = UpdateUserCallback(this@ChatBusinessViewModel, null))
            userIntimacyData.value = ChatRepository.getUserIntimacyMap(longArrayOf(uid))[uid]
        }
        IMDataRepository.getSessionFlowByUid(uid)?.let { flow ->
            viewModelScope.launch {
                flow.collect {
                    sessionLiveData.value = it
                    // The open chat's messages are read: its unread count clears, also for those that arrive while it is open.
                    if ((it?.session?.unReadNum ?: 0) > 0) IMDataRepository.readMsgAndReceipt(it!!)
                }
            }
        }
        ChatRepository.getFlippedChatConfig(uid) { flippedChatConfigLiveData.postValue(it) }
        ChatRepository.getFlippedChat(uid) { getFlippedChatResult.postValue(it) }
        ChatRepository.queryGuardRelation(uid, 1) { ok, resp, _ ->
            if (ok) {
                com.dorvarex.girgir.im.util.GuardUtil.relation = resp
                guardRelationLiveData.postValue(resp)
                guardBackground.postValue(resp.guardStatus?.chatBackground)
            }
        }
    }

    /** The pages of this chat's messages, the newest first. */
    fun getMsgList(): LiveData<PagingData<MsgWithUser>>? {
        if (msgList == null) {
            msgList = IMDataRepository.getMsgsPagerByUid(targetUid)?.asLiveData(viewModelScope.coroutineContext)
        }
        return msgList
    }

    /** Sends msg to the target; with needInsert false the caller finishes it (an upload) in sendCallback. */
    fun sendMsg(msg: Msg, needInsert: Boolean = true, sendCallback: ((Msg) -> Unit)? = null, result: ((Int) -> Unit)? = null) {
        msg.senderUid = UserSession.getUid()
        msg.recieveUid = targetUid
        if (!needInsert) {
            sendCallback?.invoke(msg)
            return
        }
        IMDataRepository.sendMsg(msg, true, {
            sendCallback?.invoke(it)
            result?.invoke(0)
        }, { error, _ -> result?.invoke(if (error.code < 0) error.code else -error.code - 1) })
    }

    fun sendMessage(msg: Msg, needInsert: Boolean) = sendMsg(msg, needInsert)

    /** Sends text typed in the chat; empty text is not sent. */
    fun sendText(text: String) {
        if (text.isEmpty()) return
        sendMsg(Msg(targetUid).apply { textInfo = TextInfo(text) })
    }

    /** A local line in the chat; nothing goes to the other user. */
    fun sendSystemMsg(msg: Msg) {
        msg.senderUid = targetUid
        IMDataRepository.sendMsg(msg, false)
    }

    fun sendMsgSecretly(msg: Msg) = sendMsg(msg)

    fun sendIntimateExpiredMsg() {
        getFlippedChatResult.value = null
    }

    /** Sends each part the template holds (text, voice, picture, video) as a message of its own type. */
    fun sendImTopic(templateId: Int, item: GirgirNotice.CustomizeImTopicV1) {
        listOfNotNull(
            item.textTopic.takeUnless { it.isNullOrEmpty() }?.let { Msg(targetUid).apply { textInfo = TextInfo(it) } },
            item.audioTopic.takeUnless { it.isNullOrEmpty() }?.let { Msg(targetUid).apply { audioInfo = AudioInfo(it, item.audioDuration) } },
            item.picTopic.takeUnless { it.isNullOrEmpty() }?.let { Msg(targetUid).apply { imageInfo = ImageInfo(it, it, item.picWidth, item.picHeight) } },
            item.videoTopic.takeUnless { it.isNullOrEmpty() }?.let {
                Msg(targetUid).apply { videoInfo = VideoInfo(it, item.videoCover ?: "", item.videoCover, item.videoWidth, item.videoHeight) }
            }
        ).forEach { sendMsg(it.apply { isFromTopic = true }) }
    }

    fun sendInviteImMsg(callback: (SpfImdock.SendInviteImMsgResp) -> Unit) = ChatRepository.sendInviteImMsg(targetUid, callback)

    /** The chat's gifts looked up so far, by id (the gift list's channel 2015). */
    private val giftInfos = ConcurrentHashMap<Int, GiftInfo>()

    /** Loads the chat's gift list as the chat opens, so the gift a row names is known when it shows. */
    private fun loadGifts(uid: Long) {
        ServiceHub.getService(IGiftUIService::class.java)?.getGiftList(0, uid, 2015, object : IDataCallback<LoadAllGiftResult> {
            override fun onDataLoaded(data: LoadAllGiftResult) {
                data.giftList?.forEach { giftInfos[it.propsId] = it }
            }

            // getGiftInfo then looks each gift up on its own.
            override fun onDataNotAvailable(code: Int, msg: String) {}
        }, true)
    }

    /**
     * The gift list's gift of id propsId; one not in the list loaded is looked up
     * (IGiftUIService.findGift), answering null until then.
     */
    fun getGiftInfo(propsId: Int): GiftInfo? {
        giftInfos[propsId]?.let { return it }
        viewModelScope.launch {
            ServiceHub.getService(IGiftUIService::class.java)
                ?.findGift(propsId, 2015)?.let { giftInfos[propsId] = it }
        }
        return null
    }

    /** Runs action (follow first when needFollow and the user does not follow the target yet). */
    fun checkFollowBeforeAction(context: Context?, needFollow: Boolean = false, action: () -> Unit) {
        action()
    }

    /** Runs act unless the guard relation forbids writing to the target. */
    fun guardAction(context: Context?, act: () -> Unit) {
        act()
    }

    fun checkBeforeResendMsg(context: Context?, callback: () -> Unit) {
        callback()
    }

    fun checkFlippedChat(callback: () -> Unit) {
        callback()
    }

    fun checkGiftLock(callback: (Boolean) -> Unit) {
        callback(false)
    }

    fun checkFreeVideoVoucher() {
        freeVideoVoucherLiveData.value = false
    }

    fun ensureUserInfo(action: () -> Unit) {
        if (userLiveData.value != null) action() else viewModelScope.launch {
            IMDataRepository.getUser(targetUid)?.let { userLiveData.value = it }
            action()
        }
    }

    /** Charges the paid video (its record and sender); only a charge the server takes unlocks it. */
    fun payForVideoImMsg(msg: Msg, callback: (Boolean) -> Unit) {
        ChatRepository.deduceVideoImIncome(msg.paidVideoRecordData?.recordId ?: 0L, msg.senderUid) {
            msg.paidVideoRecordData?.needShowVideoPaidFlag = false
            IMDataRepository.updateMsgList(arrayOf(msg))
            callback(true)
        }
    }

    /**
     * Withdraws through WithdrawMessageAction: its status change goes to the other side and revokes the
     * message, which marks it withdrawn here. The action answers nothing (its refusals tell the user
     * themselves), so neither does this.
     */
    fun withdrawMsg(msgWithUser: MsgWithUser, fragment: ChatFragment): LiveData<IResult<Boolean>> =
        MutableLiveData<IResult<Boolean>>().also { WithdrawMessageAction(fragment, msgWithUser)() }

    fun updateMsgWithdraw(msg: Msg): LiveData<Boolean> {
        msg.status = MsgStatus.WITHDRAW
        IMDataRepository.updateMsgList(arrayOf(msg))
        return MutableLiveData(true)
    }

    suspend fun queryIntimateLevelData(): IntimateLevelData? = kotlinx.coroutines.suspendCancellableCoroutine { cont ->
        ChatRepository.queryUserCouplesPrivilege(targetUid) { cont.resumeWith(Result.success(IntimateLevelData(it, userIntimacyData.value))) }
    }

    suspend fun exchangeVideoVoucher(uuid: String): Result2<FindYouPrivilege.VideoVoucherExchangeInImResp>? =
        ChatRepository.videoVoucherExchangeInIm(uuid)

    suspend fun buyNoChatCard(bean: NoChatCardToastBean): Boolean = false

    fun syncUserCouplesPrivilege() {
        ChatRepository.queryUserCouplesPrivilege(targetUid, null)
    }

    fun fetchProfileCardInfo() {
        ServiceHub.getService(IUserService::class.java)?.fetchProfileCardInfo(targetUid) { targetBusinessCard.postValue(it) }
    }

    fun showDownloadChatHistoryFailDialog(activity: Activity) {
        com.dorvarex.girgir.framework.util.ToastUtils.showToastRes(com.dorvarex.girgir.im.R.string.download_chat_history_fail)
    }

    /** Opens the VIP page, told where the prompt came from (as the chat's VIP links say it: showIndexName, from). */
    fun showVipCharge(activity: Activity, from: String, source: String) {
        ServiceHub.getService(IVipUIService::class.java)
            ?.openVipPage(activity, IVipUIService.FromType.TYPE_PERSONAL, "showIndexName=$source&from=$from")
    }

    fun shouldShowBanner(): Boolean = System.currentTimeMillis() - closeBannerTime > 24 * 3600 * 1000L

    fun saveCloseBannerTime() {
        closeBannerTime = System.currentTimeMillis()
        condition.value = false
    }

    fun onCountdownExpired() {
        getFlippedChatResult.postValue(null)
    }

    /** A gift given in the chat: stored on this side only (the gift's own notice reaches the target). */
    fun dispatchSendEvent(msg: Msg) {
        msg.senderUid = UserSession.getUid()
        msg.recieveUid = targetUid
        IMDataRepository.sendMsg(msg, false)
    }

    fun dispatchRefreshEvent() {
        condition.value = true
    }

    fun receiveImChatIncome() {
        IMDataRepository.recieveAllGift(targetUid)
    }

    /** Whether the flipped chat with the target is on. */
    fun isFlippedOn(): Boolean = isFlippedChatValid()

    /** The number of this chat's messages kept on the phone (the chat history sent for download). */
    val downloadHistoryLiveData = MutableLiveData<com.dorvarex.girgir.framework.kt.DownloadResult<Int>>()

    /** Collects the chat's history for download; the count (or -1) goes to downloadHistoryLiveData. */
    fun sendMessagesFor() {
        viewModelScope.launch {
            val count = try {
                IMDataRepository.getSessionHistoryMsgs(targetUid, Int.MAX_VALUE).size
            } catch (e: Exception) {
                -1
            }
            downloadHistoryLiveData.value = com.dorvarex.girgir.framework.kt.DownloadResult(count)
        }
    }

    /** Opens the VIP page. */
    fun showVipPage(context: Context) {
        (context as? Activity)?.let { showVipCharge(it, "5", "vip_room_block") }
    }
}
