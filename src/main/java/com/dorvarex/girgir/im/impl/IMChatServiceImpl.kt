/*
 * Implements the app's chat service. Each send builds a Msg from the signed-in user and hands it
 * to IMDataRepository.sendMsg, which stores it and can send it on. Unread counts and the latest
 * unread message are fresh LiveData views of the repository's flows. Visitors, the family session
 * and heartbeat ids are LiveData held here. currentChatUid marks the open chat, and zero means
 * none is open. Intimacy values live in ChatRepository's cache, keyed by the signed-in uid and the
 * peer uid.
 */
package com.dorvarex.girgir.im.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import app.log.LogFacade
import auth.UserSession
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.OldFriendRandomMsg
import com.dorvarex.girgir.im.config.LatestUnreadMsg
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.info.GiftInviteInfo
import com.dorvarex.girgir.im.data.entity.info.VideoChatInfo
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.dialog.UnblockVideoChatDialog
import com.dorvarex.girgir.im.ui.guard.record.GuardRecordActivity
import com.girgir.proto.nano.GirgirNotice
import com.hydra.Hydra
import com.norvino.zenlara.ZenlaRaSdk
import com.girgir.proto.nano.GirgirUser
import com.lorranex.turnover.gift.bean.GiftInfo
import com.yy.spf.proto.nano.SpfImcustom
import family.FamilySession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import tv.athena.annotation.ServiceRegister

/**
 * 私聊服务实现：消息经 IMDataRepository 入库并发往 IM 云
 */
@ServiceRegister(serviceInterface = IIMChatService::class)
class IMChatServiceImpl : IIMChatService {

    private val TAG = "IMChatServiceImpl"


    /**
     * Uids already greeted by heartBeat in this process, kept in LiveData so pages can watch the
     * list grow.
     */
    private val heartBeatIds = MutableLiveData<ArrayList<Long>>(ArrayList())

    private val visitors = MutableLiveData<GirgirUser.GetRecentVisitorsTipsResp>()

    private val familySession = MutableLiveData<FamilySession>()

    private var imGiftCache: Map<Int, GiftInfo>? = null

    /**
     * Volatile, so a write from one thread is seen by readers on other threads, such as
     * isOnIMPage.
     */
    @Volatile
    override var currentChatUid: Long = 0L

    override val countryKey: String?
        get() = "cn/private/share"

    /** These three are read from the signed-in account's database each time a page asks, so a new account's main page shows its own. */
    override val unreadAllCount: LiveData<Int>?
        get() = IMDataRepository.getSessionUnreadCountData()?.asLiveData()?.map { it ?: 0 }

    /**
     * Passed through as is; it is null when the repository gives no flow.
     */
    override val unreadSessionCount: LiveData<Int>?
        get() = IMDataRepository.getUnreadSessionCountData()?.asLiveData()

    /**
     * Maps the latest unread session to its peer uid and avatar. No session maps to null, and a
     * missing user gives a null avatar.
     */
    override val latestUnreadMsg: LiveData<LatestUnreadMsg?>?
        get() = IMDataRepository.getLatestUnreadMsg()?.asLiveData()?.map { session ->
            session?.let { LatestUnreadMsg(it.session.sessionUid, it.user?.avatarUrl) }
        }

    override val visitorLiveData: LiveData<GirgirUser.GetRecentVisitorsTipsResp>?
        get() = visitors

    override val familySessionLiveData: LiveData<FamilySession>?
        get() = familySession

    override fun toChat(context: Context, uid: Long, chatFrom: ChatFrom) {
        LogFacade.info(TAG, "toChat uid:$uid from:$chatFrom")
        ChatActivity.navigate(context, uid, chatFrom)
    }

    /** The confession gift bar of the open chat (weakly held: the chat page owns it). */
    private var confessionGiftBar: java.lang.ref.WeakReference<com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar>? = null

    /**
     * Keeps only a weak reference, so a closed chat page can be collected along with its bar.
     */
    override fun setConfessionGiftDataSource(bar: com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar) {
        confessionGiftBar = java.lang.ref.WeakReference(bar)
    }

    override fun clearCurrentChatUid() {
        currentChatUid = 0L
    }

    override fun isChatActivity(activity: Activity?): Boolean = activity is ChatActivity

    /**
     * True while a chat page has set currentChatUid; clearCurrentChatUid makes it false.
     */
    override fun isOnIMPage(): Boolean = currentChatUid != 0L

    /**
     * Blocks the calling thread until the IO lookup finishes, so a main-thread caller waits on the
     * database.
     */
    override fun haveSessionWithUid(uid: Long): Boolean =
        runBlocking(Dispatchers.IO) { IMDataRepository.getSessionByUid(uid) != null }

    override fun sendTextMessage(uid: Long, message: String, callback: IDataCallback<Boolean>?) {
        sendTextMsg(uid, listOf(message), callback)
    }

    /**
     * Empty strings are dropped, and if none remain the callback gets code -1. Each text goes as
     * its own message, in order. Only the last message reports to callback, so with "a", "", "b"
     * only b's result is reported.
     */
    override fun sendTextMsg(uid: Long, messages: List<String>, callback: IDataCallback<Boolean>?) {
        val texts = messages.filter { it.isNotEmpty() }
        if (texts.isEmpty()) {
            callback?.onDataNotAvailable(-1, "empty message")
            return
        }
        texts.forEachIndexed { index, text ->
            val msg = Msg(uid).apply {
                senderUid = UserSession.getUid()
                textInfo = TextInfo(text)
            }
            send(msg, if (index == texts.lastIndex) callback else null)
        }
    }

    /**
     * A single message that also records textCensorSource as its sourceType; empty content fails
     * with -1.
     */
    override fun sendText(uid: Long, content: String, callback: IDataCallback<Boolean>?, textCensorSource: Int) {
        if (content.isEmpty()) {
            callback?.onDataNotAvailable(-1, "empty message")
            return
        }
        send(Msg(uid).apply {
            senderUid = UserSession.getUid()
            textInfo = TextInfo(content)
            sourceType = textCensorSource
        }, callback)
    }

    /**
     * There is no empty check here, and a null URL is sent as an empty one.
     */
    override fun sendAudio(uid: Long, audioUrl: String?, duration: Int, textCensorSource: Int, callback: IDataCallback<Boolean>?) {
        send(Msg(uid).apply {
            senderUid = UserSession.getUid()
            audioInfo = AudioInfo(audioUrl ?: "", duration)
            sourceType = textCensorSource
        }, callback)
    }

    override fun sendVideoChatMsg(uid: Long, msg: SpfImcustom.MediaChatConclusionMsg) {
        send(Msg(uid).apply {
            senderUid = UserSession.getUid()
            videoChatInfo = VideoChatInfo().convertFromPb(msg)
        }, null)
    }

    /**
     * Adapts the boolean callback: success passes the sent flag, and any failure passes false.
     */
    override fun sendGiftMsg(
        context: Context,
        uid: Long,
        giftId: Int,
        amount: Int,
        toUser: GirgirUser.UserInfo?,
        callback: (Boolean) -> Unit
    ) {
        send(Msg(uid).apply {
            senderUid = UserSession.getUid()
            giftInfo = IMGiftInfo(giftId = giftId, giftNum = amount)
        }, object : IDataCallback<Boolean> {
            override fun onDataLoaded(data: Boolean) = callback(data)
            override fun onDataNotAvailable(errorCode: Int, desc: String) = callback(false)
        })
    }

    /**
     * Sends the gift as a gift invite message, converting its protobuf through IMGiftInfo.
     */
    override fun sendGift(uid: Long, giftInfo: SpfImcustom.GiftInfo) {
        send(Msg(uid).apply {
            senderUid = UserSession.getUid()
            giftInviteInfo = GiftInviteInfo(IMGiftInfo().convertFromPb(giftInfo))
        }, null)
    }

    /**
     * Each item goes to its own uid. Audio items are sent as voice, using content and duration.
     * Others are sent as text, falling back to content when text is empty. No result is reported.
     */
    override fun sendOldFriendRandomMsgs(list: List<OldFriendRandomMsg>, uidList: List<Long>) {
        list.forEach { item ->
            send(Msg(item.uid).apply {
                senderUid = UserSession.getUid()
                if (item.isAudio) {
                    audioInfo = AudioInfo(item.content, item.duration, false)
                } else {
                    textInfo = TextInfo(item.text.ifEmpty { item.content })
                }
            }, null)
        }
    }

    /**
     * Both tips become local system lines in the chat with uid.
     */
    override fun sendMatchMakerSenderTips(uid: Long, tips: String) = insertTips(uid, tips)

    override fun sendMatchMakerRecverTips(uid: Long, tips: String) = insertTips(uid, tips)

    /** The call's unlock dialog (the unlock gift to send); its outcome reported, the call goes on to [onDismiss]. */
    override fun showUnlockVideoChatDialog(context: Context, uid: Long, businessType: Int, msgContent: String, onDismiss: () -> Unit) {
        UnblockVideoChatDialog().bind(uid, businessType, msgContent) { onDismiss() }.show(context)
    }

    /**
     * Returns true only the first time for a uid. The list is mutated in place before it is
     * posted, so the check holds even before the post lands: calling twice with uid 5 gives true,
     * then false.
     */
    override fun heartBeat(uid: Long): Boolean {
        val ids = heartBeatIds.value ?: ArrayList()
        if (ids.contains(uid)) return false
        ids.add(uid)
        heartBeatIds.postValue(ids)
        return true
    }

    override fun getAlreadyHeartBeatIds(): LiveData<ArrayList<Long>>? = heartBeatIds

    override fun sendHeartBeatMsg(interval: Long, loop: Boolean, callback: ((Boolean) -> Unit)?) {
        callback?.invoke(true)
    }

    override fun getImCacheGiftListMap(): Map<Int, GiftInfo>? = imGiftCache

    /**
     * Both look the stored message up by uuid on the IO dispatcher, set its giftStatus to 1 and
     * write it back.
     */
    override fun updateBaggageMsgUnable(msgUuid: String) = markUnable(msgUuid)

    override fun updateMissYouMsgUnable(msgUuid: String) = markUnable(msgUuid)

    /**
     * The key pairs the signed-in uid with the peer, e.g. "100-200", so values cached under
     * another account are not read back.
     */
    override fun updateUserIntimacyCache(uid: Long, intimacy: Long) {
        ChatRepository.userIntimacyCache["${UserSession.getUid()}-$uid"] = intimacy
    }

    /**
     * Narrows the stored Long to Int; null when nothing is cached for this pair.
     */
    override fun getUserIntimacy(uid: Long): Int? =
        ChatRepository.userIntimacyCache["${UserSession.getUid()}-$uid"]?.toInt()

    override fun getChatWithConfig(callback: IDataCallback<GirgirNotice.GetImConfigResp>) {
        ChatRepository.getImConfig(callback)
    }

    /**
     * Outside an Activity, starting a page needs FLAG_ACTIVITY_NEW_TASK because there is no task
     * to join.
     */
    override fun gotoGuardListPage(context: Context) {
        context.startActivity(Intent(context, GuardRecordActivity::class.java).apply {
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    override fun startTopicActivity(context: Context, type: Int, tab: Int) {
        com.dorvarex.girgir.im.ui.chat.keyboard.topic.TopicActivity.start(context, type, tab)
    }

    override fun refreshTopicList() {
        ChatRepository.queryAllImTopicListV2(1, 20)
    }

    override fun clearRecentVisitors() {
        // Posting an empty response clears the visitors shown to observers.
        visitors.postValue(GirgirUser.GetRecentVisitorsTipsResp())
    }

    /**
     * Initializes the group chat SDK with the app id. When a user is signed in, it also logs that
     * uid in; with no uid, only the init runs.
     */
    override fun initGroupChat() {
        LogFacade.info(TAG, "initGroupChat")
        // The group chat follows the IM session: it joins its channels once the session opens.
        val context = tv.athena.util.AppContextHolder.appContext
        ZenlaRaSdk.init(context, Hydra.getAppId(), 1, Hydra.hydra(), null, true, context.packageName)
        val uid = UserSession.getUid()
        if (uid > 0) {
            ZenlaRaSdk.onAppLogin(uid, "cn", "")
        }
    }

    /**
     * Fetches recent visitor tips and posts them to visitorLiveData.
     */
    override fun startReportOpenIMJob() {
        ChatRepository.getRecentVisitorsTipsReq { visitors.postValue(it) }
    }

    /**
     * Does nothing when no user is signed in; the outcome of reopening is only logged.
     */
    override fun refreshToken() {
        val uid = UserSession.getUid()
        LogFacade.info(TAG, "refreshToken $uid")
        if (uid == 0L) return
        // Opening the IM session again logs in with a fresh token.
        com.syroren.im.HMR.open(uid, "", object : com.syroren.im.HMR.Completion {
            override fun onSuccess() {
                LogFacade.info(TAG, "refreshToken reopened")
            }

            override fun onFailed(err: com.syroren.im.Error?) {
                LogFacade.info(TAG, "refreshToken failed $err")
            }
        })
    }

    /**
     * Inserts a local tip into the open chat. With no chat open, currentChatUid is 0 and
     * insertTips ignores the call.
     */
    override fun textRichText() {
        insertTips(currentChatUid, "rich text")
    }

    /**
     * On success, true goes to callback. On failure, the error code and description go to
     * callback, with a null description passed as empty.
     */
    private fun send(msg: Msg, callback: IDataCallback<Boolean>?) {
        IMDataRepository.sendMsg(msg, true, {
            callback?.onDataLoaded(true)
        }, { error, _ ->
            LogFacade.info(TAG, "send failed $error")
            callback?.onDataNotAvailable(error.code, error.desc ?: "")
        })
    }

    /** A local system line in the chat with uid; nothing goes to the cloud. */
    private fun insertTips(uid: Long, tips: String) {
        // A zero uid or empty text is ignored. The sender is set to the peer uid, not to the
        // signed-in user.
        if (uid == 0L || tips.isEmpty()) return
        IMDataRepository.sendMsg(Msg(uid).apply {
            senderUid = uid
            systemMsgInfo = SystemMsgInfo(tips)
        }, false)
    }

    private fun markUnable(msgUuid: String) {
        // Runs in GlobalScope, so it is not cancelled along with any page; an unknown uuid does
        // nothing.
        GlobalScope.launch(Dispatchers.IO) {
            IMDataRepository.getMsgByUuid(msgUuid)?.let {
                it.giftStatus = 1
                IMDataRepository.updateMsgList(arrayOf(it))
            }
        }
    }

    /**
     * Wraps uid in a one-item list for the repository's guard status update.
     */
    override fun updateLocalUserStatusWhenGoOnline(uid: Long) = IMDataRepository.upDataGuardStatus(listOf(uid), true)
}
