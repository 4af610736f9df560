/*
 * Keeps the IM chat data for the app: outgoing and incoming messages are stored with their session
 * counters, and reads are handed through to the local data source, mostly on Dispatchers.IO.
 * Database writes are wrapped in RoomBaseTask objects. offerTask stamps each task with an
 * updateTime and queues it in taskPriorityQueue, and pollTask runs the queued tasks one at a time,
 * gated by canPoll and spaced by getDelayTime. A message enters through sendMsg, passes
 * MsgInterceptorMngr and reaches insertMsg. Under insertMsgMutex, insertMsg builds or updates the
 * Session, sends the message through the remote source when asked, and writes message and session
 * in one Room transaction, caching the session in mSessionCache. Background loops started at init
 * fetch missing user profiles and session intimacy in batches of at most 10 every 3 seconds, and
 * the remote source built in initRemoteDataSouce feeds messages from the server back into sendMsg.
 */
package com.dorvarex.girgir.im.data

import android.text.TextUtils
import android.util.LruCache
import androidx.paging.PagingData
import androidx.paging.filter
import androidx.paging.PagingSource
import androidx.room.withTransaction
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ListUtils
import com.dorvarex.girgir.framework.util.TimeUtils
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.IMDatabase
import com.dorvarex.girgir.im.data.db.IMLocalDataSource
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.db.relation.SessionWithMsg
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.AppExtra
import com.dorvarex.girgir.im.data.entity.ChatRecordInfo
import com.dorvarex.girgir.im.data.entity.InvisibleRecord
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.OnlineNotice
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.data.entity.VipGuideConfig
import com.dorvarex.girgir.im.data.entity.config.IMDataTaskConfig
import com.dorvarex.girgir.im.data.interceptors.MsgInterceptorMngr
import com.dorvarex.girgir.im.data.remote.IMRemoteDataSource
import com.dorvarex.girgir.im.data.task.RoomBaseTask
import com.dorvarex.girgir.im.data.task.RoomMsgStatusTask
import com.dorvarex.girgir.im.data.task.RoomMsgTask
import com.dorvarex.girgir.im.data.task.RoomOnlineNoticeTask
import com.dorvarex.girgir.im.data.task.RoomSessionTask
import com.dorvarex.girgir.im.data.task.RoomUserTask
import com.dorvarex.girgir.im.data.task.TaskType
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.ui.session.config.TimeoutSessionConfig
import com.dorvarex.girgir.im.util.span.RichTextTipBuilder
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.syroren.im.HMR
import com.syroren.im.model.chat.Message
import com.lorranex.turnover.gift.bean.GiftInfo
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder
import tv.athena.util.PreferenceHelper
import account.UserSession
import logging.LogUtil
import login.LoginSuccessEvent
import service.ServiceHub
import app.crash.TryCatchUtils
import userinfo.UserInfoUpdateEvent
import vip.isVip
import vip.isVipWithLevel

/**
 * 数据仓库： 负责缓存和数据抽取
 *
 */
object IMDataRepository {

    private const val TAG = "IMDataRepository"

    /**
     * Set to the uid whose message pages getMsgsPagerByUid was last asked for.
     */
    private var currentSessionUid = 0L

    /**
     * The loop started by startUserRequestJob; it is cancelled before a new one starts, so a
     * restart leaves only one loop running.
     */
    private var getUserJob: Job? = null

    private var lastPollTime: Long = 0

    /**
     * The latest job that logs the message and session counts; printDatabaseInfo cancels the
     * previous job before starting another.
     */
    private var printJob: Job? = null

    /**
     * Null until initRemoteDataSouce runs; every use goes through ?., so a call made while it is
     * null sends nothing and returns null.
     */
    private var remotelDataSouce: IMDataSource? = null

    /**
     * Read from AppConfigV2 on the first checkWithdrawTips call that finds it null, then kept for
     * the life of the process.
     */
    private var vipGuideConfig: VipGuideConfig? = null

    /**
     * Gate of the task runner: true while no task is running. pollTask flips it to false with
     * compareAndSet, so only one coroutine takes tasks at a time, and pollNextTask opens it again
     * after each task.
     */
    private var canPoll = AtomicBoolean(true)

    /**
     * An LruCache with room for 10 users keyed by uid; adding an 11th evicts the least recently
     * used.
     */
    private val mUserCache = LruCache<Long, User>(10)

    /**
     * Up to 10 sessions keyed by sessionUid. insertMsg reads this before the database, so it is
     * kept in step with writes: updateSessions and insertMsg put entries, deleteSession and
     * deleteSessions remove them, and readMsgAndReceipt zeroes the unread count of cached entries.
     */
    private val mSessionCache = LruCache<Long, Session>(10)

    /**
     * Serializes insertMsg across coroutines, so two messages of one session cannot both start
     * from the same session counters and lose an increment.
     */
    private val insertMsgMutex = Mutex()

    /**
     * Message types handed out by getCanShowMsgTypeArray; setCanShowMsgTypeArray replaces the
     * whole array.
     */
    private var canShowMsgTypeArray : Array<MsgType> = arrayOf(MsgType.TEXT, MsgType.AUDIO, MsgType.VIDEO, MsgType.IMAGE, MsgType.GIFT, MsgType.FLIPPED_INVITE,MsgType.PHOTO_TEXT,MsgType.RICH_TEXT, MsgType.UNBLOCK_VIDEO, MsgType.SHAREROOM, MsgType.VIDEO_CHAT,MsgType.HIGHLIGHT, MsgType.DYNAMIC_MSG, MsgType.SWEET_KISS, MsgType.IM_GAME, MsgType.SYSTEM_MSG,MsgType.GIFT_INVITE, MsgType.GUARD_INVITE, MsgType.FAMILY_BOX, MsgType.FAMILY_INVITE, MsgType.VOUCHER_EXCHANGE)

    /**
     * Message types handed out by getRemoteMsgTypeArray; setRemoteMsgTypeArray replaces the whole
     * array.
     */
    private var remoteMsgTypeArray: Array<MsgType> = arrayOf(MsgType.TEXT, MsgType.AUDIO, MsgType.VIDEO, MsgType.IMAGE, MsgType.GIFT, MsgType.CHAT_RECORD, MsgType.DYNAMIC_IMG, MsgType.FLIPPED_INVITE, MsgType.PHOTO_TEXT, MsgType.RICH_TEXT, MsgType.UNBLOCK_VIDEO, MsgType.SHAREROOM, MsgType.VIDEO_CHAT, MsgType.INCOME, MsgType.HIGHLIGHT, MsgType.DYNAMIC_MSG, MsgType.SYSTEM_MSG, MsgType.SWEET_KISS, MsgType.IM_GAME, MsgType.GIFT_INVITE, MsgType.GUARD_INVITE, MsgType.FAMILY_INVITE, MsgType.FAMILY_BOX)

    /**
     * Types that count as readable. insertMsg uses them for the unread count and the reply round,
     * and they filter the read receipts, the received-count flow, the history query and the bulk
     * read change.
     */
    private var canReadTypeArray : Array<MsgType> = arrayOf(MsgType.TEXT, MsgType.AUDIO, MsgType.VIDEO, MsgType.IMAGE, MsgType.GIFT, MsgType.FLIPPED_INVITE, MsgType.UNBLOCK_VIDEO, MsgType.SWEET_KISS, MsgType.IM_GAME, MsgType.GIFT_INVITE, MsgType.DYNAMIC_MSG,MsgType.DYNAMIC_IMG, MsgType.FAMILY_BOX, MsgType.FAMILY_INVITE, MsgType.VOUCHER_EXCHANGE)

    /**
     * Types handed out by getCanWithdrawTypeArray; setCanWithdrawTypeArray replaces the whole
     * array.
     */
    private var canWithdrawTypeArray : Array<MsgType> = arrayOf(MsgType.TEXT, MsgType.AUDIO, MsgType.VIDEO, MsgType.IMAGE, MsgType.IM_GAME, MsgType.GIFT_INVITE)

    /**
     * 给免费畅聊IM使用
     */
    val mFreeMessageRepository by lazy {
        // Built on first use; onLoginEvent clears its data, and insertMsg and
        // sendMatchMakerTipsMsg consult it.
        FreeMessageRepository()
    }

    init {
        // Registers this object with Sly, the bus that initRemoteDataSouce posts IMOpenStatusEvent
        // on; the @MessageBinding methods below take the events it delivers.
        Sly.subscribe(this)
    }

    /**
     * Room-backed source behind every read and write here; it is declared as IMDataSource, but
     * getAllSessionCount and getAllMsgCount cast it to IMLocalDataSource.
     */
    private var localDataSouce : IMDataSource = IMLocalDataSource()

    // 按updateTime先后执行写任务
    private var taskPriorityQueue : PriorityBlockingQueue<RoomBaseTask>? = PriorityBlockingQueue<RoomBaseTask>(10) { task1: RoomBaseTask?, task2: RoomBaseTask? ->
        (task1?.updateTime ?: 0L).compareTo(task2?.updateTime ?: 0L)
    }
    /**
     * Uids waiting for a profile lookup, taken smallest uid first by the natural Long order; the
     * 10 is only the starting capacity, and duplicates are kept.
     */
    private var userInfoRequestQueue : PriorityBlockingQueue<Long>? = PriorityBlockingQueue(10)
    /**
     * Session uids waiting for an intimacy lookup; insertMsg adds them and startIntimacyRequestJob
     * drains them.
     */
    private var intimacyRequestQueue = PriorityBlockingQueue<Long>(10)

    init {
        // Kotlin runs object initializers in textual order, so this block runs after
        // localDataSouce and the queues above are set, and the loops it starts can read them.
        startUserRequestJob()
        startIntimacyRequestJob()
        initRemoteDataSouce()
    }

    /**
     * Preference key formatted with the signed-in uid, so each account keeps its own day stamp for
     * the withdraw guide.
     */
    private const val MSG_WITHDRAW_GUIDE_SHOW_DATETIME = "MSG_WITHDRAW_GUIDE_SHOW_DATETIME_%s"

    /**
     * Preference key, per signed-in uid, for how many times the withdraw guide has shown on the
     * stamped day.
     */
    private const val MSG_WITHDRAW_GUIDE_SHOW_TIME = "MSG_WITHDRAW_GUIDE_SHOW_TIME_%s"

    /**
     * "myUid-targetUid" keys for which a matchmaker tip was already sent; it lives in memory only,
     * and access that decides on sending is synchronized on the list.
     */
    private val matchMakerList = mutableListOf<String>()

    //处理写操作顺序
    fun offerTask(roomMsgTask: RoomBaseTask, updateTime: Long? = System.currentTimeMillis()) {
        roomMsgTask.updateTime = updateTime ?: System.currentTimeMillis()
        taskPriorityQueue?.offer(roomMsgTask)
        LogUtil.info(TAG, "offerTask now queueSize:${taskPriorityQueue?.size} updateTime:$updateTime ${roomMsgTask::class.java.simpleName}")
        if (canPoll.get()) {
            pollTask()
        } else {
            LogUtil.errorMessage(TAG, "offerTask can not Poll remain task count: ${taskPriorityQueue?.size},${roomMsgTask::class.java.simpleName}")
        }
    }

    /**
     * Opens the gate and, when tasks remain, starts the next round; an empty queue leaves the gate
     * open for the next offerTask.
     */
    private fun pollNextTask() {
        LogUtil.info(TAG, "pollNextTask ${taskPriorityQueue?.size}")
        canPoll.set(true)
        if ((taskPriorityQueue?.size ?: 0) > 0) {
            pollTask()
        } else {
            LogUtil.info(TAG, "task queue empty")
        }
    }

    /**
     * Only the caller that wins compareAndSet launches a runner; others just log. The runner takes
     * the earliest task, runs it, waits getDelayTime based on what is still queued, then hands on
     * to pollNextTask, which repeats until the queue is empty.
     */
    private fun pollTask() {
        LogUtil.info(TAG, "pollTask call")
        try {
            if (canPoll.compareAndSet(true, false)) {
                GlobalScope.launch(Dispatchers.IO) {
                    // Another runner may have drained the queue between offer and launch, so a
                    // null poll just ends this round through pollNextTask.
                    val task = taskPriorityQueue?.poll()
                    LogUtil.info(TAG, "pollTask task $task")
                    if (task != null) {
                        val actionStart = System.currentTimeMillis()
                        task.doAction()
                        // Throttles the queue: the wait grows with the backlog, so heavy bursts of
                        // writes are spread out instead of run back to back.
                        delay(getDelayTime())
                        val actionTime = (System.currentTimeMillis() - actionStart)
                        LogUtil.info(TAG, "pollTask task ${task.javaClass.simpleName} executeTime:${actionTime}")
                    }
                    pollNextTask()
                }
            } else {
                LogUtil.errorMessage(TAG, "pollTask canPoll false")
            }
        } catch (e : Exception) {
            LogUtil.info(TAG, "pollTask error:$e")
            pollNextTask()
        }
    }

    /**
     * 按队列长度决定任务间隔
     */
    fun getDelayTime() : Long {
        // The ranges overlap and when picks the first that matches: 0–10 waiting tasks give no
        // pause, 11–100 give 1 s, 101–1000 give 2 s, and more give 5 s. With 50 tasks queued, each
        // task is followed by a 1 s wait.
        return when(taskPriorityQueue?.size ?: 0) {
            in 0..10 -> {
                0L
            }
            in 10..100 -> {
                1000L
            }

            in 100..1000 -> {
                2000L
            }
            else -> {
                5000L
            }
        }
    }

    /**
     * Builds the remote source only once, from init; a second call just logs.
     */
    fun initRemoteDataSouce() {
        if (remotelDataSouce == null) {
            LogUtil.info(TAG, "initRemoteDataSouce")
            remotelDataSouce = IMRemoteDataSource(object : IMRemoteDataSource.MsgCallback {
                override fun onNewMsg(msg: Msg, isFromHummer: Boolean?, message: Message?) {
                    LogUtil.info(TAG, "onNewMsg data repository new msg $msg")
                    // Incoming messages go through sendMsg with isRemote left false, so they are
                    // stored locally and not sent again; a status change (read, withdrawn) from the
                    // other side is applied to the message it names.
                    if (msg.getStatusChange() != null) offerTask(RoomMsgStatusTask(false, mutableListOf(msg))) else sendMsg(msg)
                }

                // The server's revoke names the message by uuid; the stored copy is marked
                // withdrawn with the revoke's withdraw data.
                override fun onRevokeMsg(msg: Msg, isFromHummer: Boolean?, message: Message?) {
                    updateWithdrawStatus(msg.uuid, msg.getWithdrawData())
                }
            })
            // The IM channel's state reaches the pages that wait for it to open.
            HMR.addStateListener { _, toState -> Sly.post(IMOpenStatusEvent(toState == HMR.State.Opened)) }
        } else {
            LogUtil.info(TAG, "initRemoteDataSouce already")
        }
    }

    /**
     * Counts are read on IO, where Room queries may run; a new call cancels a count still in
     * progress.
     */
    private fun printDatabaseInfo() {
        LogUtil.info(TAG, "db info printDatabaseInfo")
        printJob?.cancel()
        printJob = GlobalScope.launch(Dispatchers.IO) {
            LogUtil.info(TAG, "db info msgCount:${getAllMsgCount()} sessionCount:${getAllSessionCount()}")
        }
    }

    /**
     * Every 3 s, takes up to 10 queued uids and asks IUserService for their profiles. 23 queued
     * uids go out as 10, 10 and 3 over three rounds. After an exception the loop waits 10 s before
     * trying again.
     */
    private fun startUserRequestJob() {
        getUserJob?.cancel()
        getUserJob = GlobalScope.launch(Dispatchers.IO) {
            while (isActive) {
                try {

                    // An empty queue costs only a 3 s sleep per turn.
                    if (userInfoRequestQueue == null || userInfoRequestQueue?.isEmpty() == true) {
                        delay(3 * 1000L)
                        continue
                    }

                    val uids = mutableListOf<Long>()
                    // Stops early when the queue runs out, so a batch may hold fewer than 10 uids.
                    for (i in 0 until 10) {
                        val uid = userInfoRequestQueue?.poll() ?: break
                        uids.add(uid)
                    }
                    LogUtil.info("RequestUserInfo", "Im request user size:${uids.size} uids:$uids")
                    // Each batch waits for its answer in a coroutine of its own, so an answer that never
                    // comes holds that batch only, not the lookups of every sender after it.
                    GlobalScope.launch(Dispatchers.IO) {
                        val userList = ServiceHub.getService(IUserService::class.java)?.getUserInfosSuspend(
                            uids.toLongArray()
                        )
                        LogUtil.info("RequestUserInfo", "Im response user size:${userList?.size}")
                        // Profiles become User rows through insertUser, which queues a write task;
                        // a missing service or an empty answer writes nothing.
                        userList?.map { User().covertFromUserInfo(it) }?.let { users ->
                            if (users.isNotEmpty()) {
                                insertUser(users.toTypedArray())
                            }
                        }
                    }
                    delay(3 * 1000L)
                } catch (e: Exception) {
                    LogUtil.info(TAG, "start user request job exception e:${e.message}")
                    delay(10 * 1000L)
                }
            }
        }
    }

    /**
     * Asks the server for the intimacy of the sessions that insertMsg queues in intimacyRequestQueue
     * (girgirNotice getUserIntimacyMap, at most 10 uids a call) and keeps it on them, so that a
     * session with enough intimacy is on the intimate list.
     */
    private fun startIntimacyRequestJob() {
        GlobalScope.launch(Dispatchers.IO) {
            while (isActive) {
                // The wait comes first, so the session queued by insertMsg is stored before it is read.
                delay(3 * 1000L)
                // generateSequence ends at the first null poll, so at most 10 uids are taken, and
                // fewer when the queue is shorter.
                val uids = generateSequence { intimacyRequestQueue.poll() }.take(10).toList()
                if (uids.isEmpty()) continue
                try {
                    val intimacies = ChatRepository.getUserIntimacyMap(uids.toLongArray())
                    // Uids with no intimacy in the answer, or with no session in the cache or the
                    // database, are dropped; the rest get the value set on the session object.
                    val sessions = uids.mapNotNull { uid ->
                        val intimacy = intimacies[uid] ?: return@mapNotNull null
                        (mSessionCache.get(uid) ?: localDataSouce.getSessionByUid(uid))?.apply { intimateValue = intimacy.intimacy.toInt() }
                    }
                    // updateSessions also refreshes mSessionCache, so insertMsg goes on from the
                    // new intimacy.
                    if (sessions.isNotEmpty()) updateSessions(sessions.toTypedArray())
                } catch (e: Exception) {
                    LogUtil.info(TAG, "intimacy request job exception e:${e.message}")
                }
            }
        }
    }

    /**
     * Uid 0 is ignored; a uid queued twice is requested twice.
     */
    private fun addUserRequest(uid: Long) {
        LogUtil.info(TAG, "addUserRequest: $uid")
        if (uid != 0L) {
            userInfoRequestQueue?.offer(uid)
        }
    }

    /**
     * isRemote true means the signed-in user's message is also sent to the server; false (the
     * default) only stores it, as for messages that arrived or local tips. The storing work is
     * handed to MsgInterceptorMngr.tryIntercept together with failCallback, and the peer's stored
     * User is read on the IO coroutine.
     */
    fun sendMsg(msg: Msg, isRemote: Boolean? = false, sucessCallback: ((mesage: Msg) -> Unit)? = null,
                failCallback: ((error: com.syroren.im.Error, msg: Msg?) -> Unit)? = null) {
        LogUtil.info(TAG, "sendMsg isRemote$isRemote $msg")
        MsgInterceptorMngr.tryIntercept(msg, isRemote, failCallback) {
            GlobalScope.launch(Dispatchers.IO) {
                insertMsg(localDataSouce.getUser(msg.getSessionUid()), msg, isRemote, sucessCallback) { error ->
                    failCallback?.invoke(error, msg)
                }
            }
        }
    }

    /**
     * Builds or loads the session, updates its counters, sends a remote message, then writes
     * message and session together. successCallback runs on Main for a stored-only message, or
     * from the remote source's callback for a sent one; errors reach failCallback on Main.
     */
    private suspend fun insertMsg(localUser: User? = null, msg: Msg, isRemoteMsg: Boolean? = false,
                                  successCallback: ((mesage: Msg) -> Unit)? = null,
                                  failCallback: ((error: com.syroren.im.Error) -> Unit)? = null) {
        LogUtil.info(TAG, "isRemote:$isRemoteMsg insertMsg $msg")
        // Locked before try and released in finally, so the lock covers the whole insert,
        // including the remote send call, and is freed on failure.
        insertMsgMutex.lock()
        try {
            val myUid = UserSession.getUid()
            LogUtil.info(TAG, "insertMsg get user ${localUser != null}")
            // 本地没有用户时先建临时用户，并排队拉取用户信息
            val user = localUser ?: run {
                val userInfo = GirgirUser.UserInfo()
                userInfo.uid = msg.getSessionUid()
                val tempUser = User().covertFromUserInfo(userInfo)
                LogUtil.info(TAG, "insertMsg create tempUser end")
                // Queues the peer's profile so startUserRequestJob fetches and stores it within a
                // few seconds.
                addUserRequest(msg.getSessionUid())
                tempUser
            }
            LogUtil.info(TAG, "insertMsg user not null")

            // The stored session goes on (also while its user is only a temporary one); a fresh
            // Session is built only when there is none.
            val existSession: Session = (mSessionCache.get(msg.getSessionUid())
                    ?: localDataSouce.getSessionByUid(msg.getSessionUid())) ?: run {
                LogUtil.info(TAG, "insertMsg new session ${msg.getSessionUid()} ${msg.getImBizType()}")
                val newSession = Session(msg.getSessionUid())
                // A peer of userType 2 makes the session official; any other peer takes its
                // starting intimacy from ChatRepository.userIntimacyCache, keyed "myUid-peerUid".
                if (user.userType == 2) {
                    newSession.isOfficial = 1
                } else {
                    val intimacy = ChatRepository.userIntimacyCache.get("${myUid}-${user.uid}")
                    if (intimacy != null) {
                        newSession.intimateValue = intimacy.toInt()
                    }
                }

                // When the config switch is on, the new session is also queued for a fresh
                // intimacy lookup by startIntimacyRequestJob.
                if (AppConfigV2.getBoolean(AppConfigKey.QUERY_INTIMACY_INSERT_SESSION)) {
                    intimacyRequestQueue.add(msg.getSessionUid())
                }
                newSession
            }

            // lastMsgId is set to a row id once a message is stored, so 0 means the session has no
            // message yet and createType is still open. imBizType 7 gives 1, 8 gives 2 and any
            // other gives 0; a message carrying videoChatInfo then overrides it with 3.
            if (existSession.lastMsgId == 0L) {
                LogUtil.info(TAG, "insertMsg ${existSession.sessionUid} imBizType:${msg.getImBizType()}")
                when (msg.getImBizType()) {
                    7 -> {
                        existSession.createType = 1
                    }
                    8 -> {
                        existSession.createType = 2
                    }
                    else -> {
                        existSession.createType = 0
                    }
                }
                msg.videoChatInfo?.let {
                    LogUtil.info(TAG, "create session via 1v1")
                    existSession.createType = 3
                }
            }

            // A message with no insert time gets the server-adjusted now from IUserService; if the
            // service is missing, !! throws, and the catch below reports it through failCallback.
            if (msg.getInsertTime() == 0L) {
                msg.setInsertTime(ServiceHub.getService(IUserService::class.java)!!.getNowTime())
                LogUtil.info(TAG, "sendMsg new msg")
            }

            // The user's own video and image messages start as SENDING until the remote send marks
            // them SUCCESS.
            if ((msg.getMsgType() == MsgType.VIDEO || msg.getMsgType() == MsgType.IMAGE) && isRemoteMsg == true) {
                msg.setStatus(MsgStatus.SENDING)
            }

            // Counts as sent: any remote message, or the user's own gift that is only stored. A
            // readable message sent when the peer has spoken this round and no reply was given yet
            // opens a new round. With hasReply false and recieveMsgNumFromRound 2, a TEXT bumps
            // round by 1; the next TEXT does not, because hasReply is now true.
            if (isRemoteMsg == true || (msg.getMsgType() == MsgType.GIFT && msg.getSenderUid() == myUid)) {
                existSession.sendMsgNum += 1
                if (!existSession.hasReply && existSession.recieveMsgNumFromRound > 0 && msg.getMsgType() in getCanReadTypeArray()) {
                    existSession.round += 1
                }
                existSession.hasReply = true
                LogUtil.info(TAG, "sendMsg send remote hasReply:${existSession.hasReply} round：${existSession.round},recieveMsgNumFromRound: ${existSession.recieveMsgNumFromRound}")
                mFreeMessageRepository.setSystemMsgTriggerType(msg, existSession.sendMsgNum)
            }

            if (isRemoteMsg == true) {
                // Tells the receiver how many messages have gone unanswered: 0 once the peer has
                // ever replied, else the sent count, so the third message without a reply carries
                // 3.
                msg.setReceiverNotReplyMsgNum(if (existSession.hasRecieveReply == 1) 0 else existSession.sendMsgNum)
                // The session being updated here is passed along; on success the message is marked
                // SUCCESS and queued for update, and the first-reply record may go out. On failure
                // only the error reaches failCallback.
                remotelDataSouce?.sendMsg(msg, existSession, {
                    msg.setStatus(MsgStatus.SUCCESS)
                    updateMsgList(arrayOf(msg))
                    sendChatRecordWhenFirstReply(user, existSession)
                    successCallback?.invoke(msg)
                }, { error, _ ->
                    failCallback?.invoke(error)
                })
            }

            // A message from the peer counts as unread and as a reply received.
            var unread = 0
            // Only the peer's stored messages count as received; unread grows only for readable
            // types.
            if (msg.getSenderUid() != myUid && isRemoteMsg != true) {
                existSession.recieveMsgNum += 1
                existSession.hasRecieveReply = 1
                if (msg.getMsgType() in getCanReadTypeArray()) {
                    unread = 1
                }
            }

            LogUtil.info(TAG, "start transaction $msg")
            IMDatabase.getInstance().withTransaction {
                // The unread count adds to the stored row read in this transaction, so messages arriving
                // together (each in its own coroutine) all count; the last message stays the newest of them,
                // and only it moves the session to the top by its time.
                val stored = localDataSouce.getSessionByUid(existSession.sessionUid)
                // An insert that returns no row id leaves lastMsgId and updateTime as they were.
                // For a late message with insertTime 900 against a stored updateTime 1000, the
                // session keeps the stored lastMsgId and 1000.
                localDataSouce.insertMsgs(listOf(msg)).firstOrNull()?.let { rowId ->
                    msg.setMsgId(rowId)
                    if (stored == null || msg.getInsertTime() >= stored.updateTime) {
                        existSession.lastMsgId = rowId
                        existSession.updateTime = msg.getInsertTime()
                    } else {
                        existSession.lastMsgId = stored.lastMsgId
                        existSession.updateTime = stored.updateTime
                    }
                }
                // With stored unread 4, a cached copy saying 2 and one new readable message, the
                // result is 5; with no stored row, the session's own count is used.
                existSession.unReadNum = (stored ?: existSession).unReadNum + unread
                localDataSouce.insertSession(existSession)
                // The cache is updated inside the transaction block, after the session row is
                // written.
                mSessionCache.put(existSession.sessionUid, existSession)
            }

            LogUtil.info(TAG, "insert session $existSession")
            // Only an explicit false reports success here; a sent message reports through its
            // remote callback, and isRemoteMsg null reports through neither.
            if (isRemoteMsg == false) {
                LogUtil.info(TAG, "sendMsg local insert lastMsgId ${msg.getMsgId()}")
                withContext(Dispatchers.Main) {
                    successCallback?.invoke(msg)
                }
            }
        } catch (e: Exception) {
            // The error text is the exception message followed by its stack frames joined with no
            // separator.
            withContext(Dispatchers.Main) {
                failCallback?.invoke(com.syroren.im.Error(e.message + ":" + e.stackTrace.joinToString(
                    ""
                )))
            }
        } finally {
            insertMsgMutex.unlock()
        }
    }

    /**
     * Runs after the first sent message (sendMsgNum 1) and only for a peer with gender 0 and
     * userType 4. Each stored text from the peer becomes a line prefixed "我: ", and the record
     * carries the insert time of the last message in the list, whoever sent it. Nothing is sent
     * when the peer wrote no text.
     */
    private fun sendChatRecordWhenFirstReply(user: User, session: Session) {
        if (session.sendMsgNum == 1 && user.gender == 0 && user.userType == 4) {
            LogUtil.info(TAG, "sendMsg sendChatRecordWhenFirstReply hasReply: ${user.uid}")
            var content = ""
            var lastMsgTime = 0L
            var hasUserMsg = false
            getTextRecordMsgs(user.uid)?.forEach { msg ->
                if (msg.getSenderUid() == user.uid) {
                    content = content + "我: " + msg.getTextInfo()?.content + '\n'
                    hasUserMsg = true
                }
                lastMsgTime = msg.getInsertTime()
            }
            if (!TextUtils.isEmpty(content) && hasUserMsg) {
                val recordMsg = Msg(user.uid)
                recordMsg.setChatRecordInfo(ChatRecordInfo(content))
                recordMsg.setChatRecordLastMsgTime(lastMsgTime)
                remotelDataSouce?.sendMsg(recordMsg)
                ServiceHub.getService(IHiido::class.java)?.sendEvent("30103", "0001", user.uid.toString())
            }
        }
    }

    /**
     * When the session of the receiver still holds a matchmaker toast text, imBizType is set from
     * matchMaker and the VIP state; for example, matchMaker 1 without VIP gives imBizType 5 and
     * preTargetMsgType 1. A female user's first message in a session that has received messages
     * then gets FemaleFirstSendData.
     */
    private suspend fun checkMatchMakerFlag(msg: Msg) {
        val session = getSessionByUid(msg.getRecieveUid()) ?: return
        var preTargetMsgType = 0
        session.matchMakerToastData?.let { matchMakerToastData ->
            if (!matchMakerToastData.hasGiftToast.isNullOrBlank() || !matchMakerToastData.noGiftToast.isNullOrBlank()) {
                if (session.matchMaker == 1 && !isVip()) {
                    msg.setImBizType(5)
                    preTargetMsgType = 1
                } else if (session.matchMaker == 2 && isVip()) {
                    msg.setImBizType(4)
                } else if (session.matchMaker == 3) {
                    msg.setImBizType(7)
                }
            }
        }
        val isFemale = ServiceHub.getService(IUserService::class.java)?.currentIsFemale() == true
        if (!isFemale || session.sendMsgNum != 0 || session.recieveMsgNum == 0) {
            return
        }
        val data = AppExtra.FemaleFirstSendData()
        data.preTargetMsgType = preTargetMsgType
        // Session uid 0 or the user's own uid skips the income lookups, so preTargetMsgHasIncome
        // stays false.
        if (session.sessionUid == 0L || session.sessionUid == UserSession.getUid()) {
            LogUtil.info(TAG, "FemaleFirstSendData:$data")
            msg.setFemaleFirstSendData(data)
            return
        }
        val unReceivedIncomeMsgs = getUnReceivedIncomeMsgs(session.sessionUid)
        val validAndUnReceivedGiftMsgs = getValidAndUnReceivedGiftMsgs(session.sessionUid)
        // Any unreceived income message or valid unreceived gift in the session sets
        // preTargetMsgHasIncome.
        if (unReceivedIncomeMsgs.isNotEmpty().isTrue() || validAndUnReceivedGiftMsgs.isNotEmpty().isTrue()) {
            data.preTargetMsgHasIncome = true
        }
        LogUtil.info(TAG, "FemaleFirstSendData:$data")
        msg.setFemaleFirstSendData(data)
    }

    /**
     * Walks the list by index and sends the next tip only after the previous send reports success
     * or failure, so the tips go out one by one in list order. A message without giftInfo throws
     * at !!.
     */
    private fun sendRecieveSupriseGiftMessageList(uid: Long, index : Int, msgList : List<Msg>) {
        if (index < msgList.size) {
            val msg = msgList[index]
            if (msg != null) {
                val giftName = getCacheGiftList()[msg.giftInfo!!.propsId]
                val propGiftName = getCacheGiftList()[msg.giftInfo!!.srcGiftId]
                // Both gifts must be in the cached gift map, and the source gift must be of type
                // 15; otherwise the entry is skipped and the walk goes on.
                if (giftName != null && propGiftName != null && propGiftName.getType() == 15) {
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("20608","0001")
                    val str = AppContextHolder.getAppContext().getString(R.string.im_send_suprise_gift, ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.nickName ?: "",
                        propGiftName.getName(), giftName.getName(), (giftName.pricingList.firstOrNull()?.currencyAmount ?: 0L).toString())

                    val tipsMsg = Msg(uid).apply {
                        this.setSystemMsgInfo(SystemMsgInfo(str))
                    }

                    sendMsg(tipsMsg, true, {
                        sendRecieveSupriseGiftMessageList(uid, index + 1, msgList)
                    }, { _, _ ->
                        sendRecieveSupriseGiftMessageList(uid, index + 1, msgList)
                    })
                } else {
                    sendRecieveSupriseGiftMessageList(uid, index + 1, msgList)
                }
            }
        }
    }

    /**
     * Sends at most one matchmaker tip per "myUid-targetUid" per process. The unlocked check
     * returns early; the synchronized check-and-add then makes sure two concurrent calls cannot
     * both pass.
     */
    private suspend fun sendMatchMakerTipsMsg(msg: Msg) {
        val targetUid = msg.getRecieveUid()
        val keyValue = "${UserSession.getUid()}-$targetUid"
        val targetSession = getSessionByUid(targetUid)
        LogUtil.info(TAG, "sendMatchMakerTipsMsg $targetUid targetSession:$targetSession")
        if (matchMakerList.contains(keyValue)) {
            LogUtil.info(TAG, "重复发提示，忽略")
            return
        }
        targetSession?.matchMakerToastData?.let { matchMakerToastData ->
            if (matchMakerToastData.hasGiftToast.isNullOrBlank() && matchMakerToastData.noGiftToast.isNullOrBlank()) return

            synchronized(matchMakerList) {
                if (matchMakerList.contains(keyValue)) {
                    LogUtil.info(TAG, "重复发提示，忽略。")
                    return
                }
                matchMakerList.add(keyValue)
            }

            //决定选择哪部分文案
            val contentString = if (mFreeMessageRepository.hasFreeMsgToUser(targetUid) && isVip()) {
                matchMakerToastData.hasGiftToast
            } else {
                matchMakerToastData.noGiftToast
            }
            if (!contentString.isNullOrBlank()) {
                // Clearing both texts and saving the session makes the blank check above return
                // early after a restart, when matchMakerList is empty again.
                matchMakerToastData.hasGiftToast = ""
                matchMakerToastData.noGiftToast = ""

                insertSession(targetSession)

                val tipsMsg = Msg(targetUid)
                val userService: IUserService? = ServiceHub.getService(IUserService::class.java)
                val nowTime = userService?.getNowTime() ?: 0L
                // The tip's time is set two seconds before the server-adjusted now; when
                // getNowTime gives 0 or less, it is 0.
                tipsMsg.setHmrTime(if (nowTime > 0) { nowTime - 2000 } else 0L)
                tipsMsg.setPreviewHidden(1)
                if (contentString.contains("richtext")) {
                    tipsMsg.setSystemMsgInfo(SystemMsgInfo(richText = contentString))
                } else {
                    tipsMsg.setSystemMsgInfo(SystemMsgInfo(contentString))
                }
                tipsMsg.setOfficialSend(true)

                // Sent through the remote source directly, not through sendMsg, so no interceptor
                // or session counter sees it.
                remotelDataSouce?.sendMsg(tipsMsg)
            }
        }
    }

    /**
     * Returns the IM chat service's gift map cast to MutableMap, or an empty map when the service
     * is missing or its map is null or empty.
     */
    private fun getCacheGiftList(): Map<Int, GiftInfo> {
        return if (!ServiceHub.getService(IIMChatService::class.java)?.getImCacheGiftListMap().isNullOrEmpty()) {
            ServiceHub.getService(IIMChatService::class.java)?.getImCacheGiftListMap() as MutableMap<Int, GiftInfo>
        } else {
            mutableMapOf()
        }
    }

    fun insertOnlineNotice(onlineNotice: List<OnlineNotice>) {
        offerTask(RoomOnlineNoticeTask(onlineNotice.toTypedArray(), TaskType.INSERT))
    }

    fun updateOnlineNotice(onlineNotice: List<OnlineNotice>) {
        offerTask(RoomOnlineNoticeTask(onlineNotice.toTypedArray(), TaskType.UPDATE))
    }

    /**
     * An empty array queues nothing, so callback is never called for it.
     */
    fun insertUser(users: Array<User>, callback: ((users: List<User>) -> Unit)? = null) {
        LogUtil.info(TAG, "insertUser ${users.size}")
        if (users.size > 0) {
            offerTask(RoomUserTask(users, TaskType.INSERT, callback))
        }
    }

    fun deleteUser(users: Array<User>, callback: ((users: List<User>) -> Unit)? = null) {
        LogUtil.info(TAG, "deleteUser ${users.size}")
        if (users.size > 0) {
            offerTask(RoomUserTask(users, TaskType.DELETE, callback))
        }
    }

    /**
     * An empty array queues nothing; the messages are written by RoomMsgTask with INSERT_ALL.
     */
    fun insertMsgs(msgs: Array<Msg>) {
        LogUtil.info(TAG, "insertMsgs ${msgs.size}")
        if (msgs.size > 0) {
            offerTask(RoomMsgTask(msgs, TaskType.INSERT_ALL))
        }
    }

    fun deleteMsg(msgs: Array<Msg>) {
        LogUtil.info(TAG, "delete msg ${msgs.size}")
        if (msgs.size > 0) {
            offerTask(RoomMsgTask(msgs, TaskType.DELETE))
        }
    }

    /**
     * Splits into chunks of 10, each a task of its own: 25 messages become tasks of 10, 10 and 5.
     * An empty array queues nothing.
     */
    fun updateMsgList(msgs: Array<Msg>) {
        LogUtil.info(TAG, "updateMsgList ${msgs.size}")
        val splitList = ListUtils.partition(msgs.toList(), 10)
        LogUtil.info(TAG, "updateMsgList splitList size:${splitList?.size}")
        if (splitList?.isNotEmpty().isTrue()) {
            for (subList in splitList) {
                offerTask(RoomMsgTask(subList.toTypedArray(), TaskType.UPDATE))
            }
        }
    }

    /**
     * Queues a single-column change for one message, carrying the column name and the new value to
     * the task.
     */
    fun updateMsgColumn(msg: Msg, updateColumnName: String, updateValue: Any) {
        LogUtil.info(TAG, "updateMsgColunme  $updateColumnName $updateValue")
        offerTask(RoomMsgTask(arrayOf(msg), TaskType.UPDATECOLUMN,
            false, updateColumnName, updateValue))
    }

    /**
     * The cache entry goes first, so insertMsg does not continue a session whose delete is still
     * queued.
     */
    fun deleteSession(session: Session, deleteType: TaskType = TaskType.DELETE) {
        LogUtil.info(TAG, "delete session $session")
        mSessionCache.remove(session.sessionUid)
        offerTask(RoomSessionTask(arrayOf(session), deleteType))
    }

    /**
     * Splits the sessions into batches, default 50, unless config sets another limit, and resumes
     * once every batch's finishCallback has run. 120 sessions give 3 tasks, and the call returns
     * true after the third. An empty list returns true at once.
     */
    suspend fun deleteSessions(sessions: List<Session>, deleteType: TaskType = TaskType.DELETE,
                               updateTime: Long? = System.currentTimeMillis()): Boolean = suspendCoroutine { continuation ->
        LogUtil.info(TAG, "deleteSessions size ${sessions.size}")
        if (sessions.isEmpty().isTrue()) {
            continuation.resume(true)
        } else {
            sessions.forEach {
                LogUtil.info(TAG, "deleteSessions $it")
                mSessionCache.remove(it.sessionUid)
            }
            val timeoutSessionConfig = AppConfigV2.getConfig(AppConfigKey.TIMEOUT_SESSION_CONFIG, TimeoutSessionConfig::class.java)
            val splitList = ListUtils.partition(sessions, timeoutSessionConfig?.deleteTaskSessionLimit ?: 50)
            LogUtil.info(TAG, "deleteSessions splitList size:${splitList?.size}")
            val total = splitList.size
            var finishCount = 0
            LogUtil.info(TAG, "deleteSessions total:$total")
            for (subList in splitList) {
                offerTask(RoomSessionTask(subList.toTypedArray(), deleteType, finishCallback = {
                    // 全部分批任务完成后再返回
                    finishCount++
                    if (finishCount == total) {
                        continuation.resume(true)
                    }
                }), updateTime)
            }
        }
    }

    /**
     * Queues an insert of the given sessions; unlike updateSessions, it leaves mSessionCache as it
     * is.
     */
    fun insertSession(vararg session: Session) {
        LogUtil.info(TAG, "insert session ${session.size}")
        if (session.isNotEmpty()) {
            offerTask(RoomSessionTask(arrayOf(*session), TaskType.INSERT, System.currentTimeMillis()))
        }
    }

    /**
     * Uid 0 is ignored; the work runs in the local source on IO without going through the task
     * queue.
     */
    fun insertSessionsIfNotExist(ownUid: Long) {
        LogUtil.info(TAG, "insertSessionsIfNotExist $ownUid")
        if (ownUid != 0L) {
            GlobalScope.launch(Dispatchers.IO) {
                localDataSouce.insertSessionsIfNotExist(ownUid)
            }
        }
    }

    //减少拉去带来的压力,在依次更新时使用
    fun updateSessionColumn(session: Session, updateColumnName: Array<String>, updateValue: Array<Any>) {
        LogUtil.info(TAG, "updateSession $updateColumnName $updateValue")
        offerTask(RoomSessionTask(arrayOf(session), TaskType.UPDATECOLUMN, System.currentTimeMillis(), updateColumnName, updateValue))
    }

    /**
     * The cache is updated before the write is queued, so insertMsg sees the new values while the
     * task still waits.
     */
    fun updateSessions(sessions: Array<Session>) {
        LogUtil.info(TAG, "updateSession")
        sessions.forEach { mSessionCache.put(it.sessionUid, it) }
        offerTask(RoomSessionTask(sessions, TaskType.UPDATE, System.currentTimeMillis()))
    }

    /**
     * Clears the flag on every locally flipped session, sets it again for those in the server's
     * list, and loads from the database any that are missing. Local {A,B} with remote {B,C} ends
     * with A unflipped, B and C flipped, and all three written.
     */
    suspend fun updateFlippedSession() {
        LogUtil.info(TAG, "updateFlippedSession")
        val localFlippedSessionList = localDataSouce.getFlippedSessionList()?.toMutableList() ?: mutableListOf()
        val remoteFlippedSessionList = remotelDataSouce?.getFlippedSessionList()
        for (session in localFlippedSessionList) {
            session.isFlipped = false
        }
        remoteFlippedSessionList?.forEach { session ->
            val localSession = localFlippedSessionList.firstOrNull {
                if (it.sessionUid == session.sessionUid) {
                    it.isFlipped = true
                    true
                } else {
                    false
                }
            }
            // 本地翻牌列表中没有时，从本地会话中补上
            if (localSession == null) {
                localDataSouce.getSessionByUid(session.sessionUid)?.let {
                    it.isFlipped = true
                    localFlippedSessionList.add(it)
                }
            }
        }
        LogUtil.info(TAG, "updateFlippedSession localFlippedSessionList:${localFlippedSessionList.size} remoteFlippedSessionList:${remoteFlippedSessionList?.size}")
        updateSessions(localFlippedSessionList.toTypedArray())
    }

    suspend fun getMsgByUuid(uuid: String): Msg? {
        return withContext(Dispatchers.IO) {
            localDataSouce.getMsgByUuid(uuid)
        }
    }

    /**
     * Local user first; a user found only on the server is returned at once and queued for
     * storing.
     */
    suspend fun getUser(uid: Long): User? {
        LogUtil.info(TAG, "getUser $uid")
        val localUser: User? = localDataSouce.getUser(uid)
        if (localUser != null) {
            LogUtil.info(TAG, "getUser localUser $localUser")
            return localUser
        }
        LogUtil.info(TAG, "getUser local $uid is null")
        val remoteUser = remotelDataSouce?.getUser(uid)
        if (remoteUser != null) {
            insertUser(arrayOf(remoteUser))
        }
        LogUtil.info(TAG, "getUser remoteUser $localUser")
        return remoteUser
    }

    /**
     * Always fetches from the server but keeps the local privilegeAvatar and privilegeBubble. Time
     * 0 puts the write ahead of tasks stamped with the clock. The callback runs right after
     * queuing, before the write is done; when the server gives nothing, neither happens.
     */
    suspend fun updateUser(uid: Long, type: IUserService.DataType = IUserService.DataType.BASE_VIP_INFO,
                           callback: ((user: User) -> Unit)? = null) {
        LogUtil.info(TAG, "getUser $uid")
        val localUser: User? = localDataSouce.getUser(uid)
        LogUtil.info(TAG, "getUser localUser $localUser")
        val remoteUser = remotelDataSouce?.getUser(uid, type)
        remoteUser?.let {
            if (localUser != null) {
                it.privilegeAvatar = localUser.privilegeAvatar
                it.privilegeBubble = localUser.privilegeBubble
            }
            offerTask(RoomUserTask(arrayOf(it), TaskType.INSERT), 0L)
            callback?.invoke(it)
        }

        LogUtil.info(TAG, "getUser remoteUser $remoteUser")
    }

    suspend fun getUnReceivedIncomeMsgs(uid: Long): List<Msg> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getUnReceivedIncomeMsgs(uid) ?: emptyList()
        }
    }

    /**
     * Logs and calls commit on the given message; a null message does nothing.
     */
    private fun commitMessage(message: Message?) {
        LogUtil.info(TAG, "commitMessage ${message?.uuid}")
        message?.apply {
            LogUtil.info(TAG, "commit message remoteDataSource receivesuccess ${message.uuid}")
            this.commit()
        }
    }

    suspend fun getValidAndUnReceivedGiftMsgs(uid: Long): List<Msg> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getValidAndUnReceivedGiftMsgs(uid) ?: emptyList()
        }
    }

    /**
     * Marks at most 500 readable messages of the sessions as read, then sends the changed uuids to
     * the server. Cached sessions get unReadNum 0 so the next insertMsg does not count from a
     * stale value.
     */
    fun readMsgAndReceipt(vararg sessions: SessionWithUsers) {
        LogUtil.info(TAG, "readMsgAndReceipt sessions${sessions.size}")
        GlobalScope.launch(Dispatchers.IO) {
            val uuids = localDataSouce.changeMutilMsgStatusRead(
                *sessions,
                lastMsgChangeStatusTime = 0,
                limitCount = 500,
                types = (getCanReadTypeArray().map { it.value }.toList())
            )?.toList()
            LogUtil.info(TAG, "readMsgAndReceipt uuids${uuids?.size}")
            // insertMsg counts the next message on from the cached session.
            sessions.forEach { mSessionCache.get(it.session.sessionUid)?.unReadNum = 0 }
            remotelDataSouce?.changeMutilMsgStatusRead(uuids)
        }
    }

    /**
     * 发起礼物领取
     */
    fun recieveAllGift(sessionUid: Long, function: ((failedCount: Int) -> Unit)? = null, recieveGiftFrom: String = "1") {
        GlobalScope.launch(Dispatchers.IO) {
            localDataSouce.recieveAllGif(sessionUid, function, recieveGiftFrom)
        }
    }

    fun recieveImChatIncome(incomeId: Long, function: ((failedCount: Int) -> Unit)? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            localDataSouce.recieveImChatCall(incomeId, function)
        }
    }

    suspend fun getOnlineNoticeList(): List<OnlineNotice> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getOnlineNoticeList()
        }
    }

    /**
     * Sessions are read from lastUpdateTime on, at most limitNum of them, default 1000.
     */
    suspend fun fetchUnreadSessionListWithUsers(lastUpdateTime: Long, limitNum: Int = 1000): List<SessionWithUsers> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getUnreadSessionListWithUsers(lastUpdateTime, limitNum)
        }
    }

    suspend fun fetchSessionNotBeenReplied(lastUpdateTime: Long): List<SessionWithUsers> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getSessionListByHasReply(false, lastUpdateTime)
        }
    }

    /**
     * Falls back to an empty flow when the local source has none.
     */
    suspend fun getUnreadNoticeCount(): Flow<Int> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getUnreadNoticeCount() ?: kotlinx.coroutines.flow.emptyFlow()
        }
    }

    suspend fun getSessionByUid(uid: Long): Session? {
        return withContext(Dispatchers.IO) {
            localDataSouce.getSessionByUid(uid)
        }
    }

    /**
     * Runs the query on the caller's thread, unlike the suspend readers that switch to IO.
     */
    fun getLastestSessionByUnReadOnly(unReadOnly: Boolean): Session {
        return localDataSouce.getLastestSessionByUnReadOnly(unReadOnly)
    }

    fun getLastestRecieveReplySessionByUnReadOnly(unReadOnly: Boolean): Session {
        return localDataSouce.getLastestRecieveReplySessionByUnReadOnly(unReadOnly)
    }

    fun getSessionFlowByUid(uid: Long): Flow<SessionWithUsers?>? {
        LogUtil.info(TAG, "getSessionFlowByUid $uid")
        return localDataSouce.getSessionFlowByUid(uid)
    }

    fun getLatestValidAndUnReceivedGiftMsg(uid: Long): Flow<SessionWithMsg?>? {
        LogUtil.info(TAG, "getLatestValidAndUnReceivedGiftMsg")
        return localDataSouce.getLatestValidAndUnReceivedGiftMsgs(uid)
    }

    /**
     * VIP users get the next 10 unread sessions of all kinds; others get only sessions where the
     * peer has replied.
     */
    fun getNextUnreadSessionList(uid: Long) : Flow<List<Session>>? {
        LogUtil.info(TAG, "getNextUnreadSessionList")
        return if (isVip()) {
            localDataSouce.getNextUnreadSessionList(10, uid)
        } else {
            localDataSouce.getNextUnreadSessionListByReceiveReply(10, uid)
        }
    }

    /**
     * Ordering by intimacy or by time is chosen by orderByIntimate; 10 sessions at most.
     */
    fun getNextUnreadIntimateUnreadSessionList(orderByIntimate: Boolean, uid: Long) : Flow<List<Session>>? {
        LogUtil.info(TAG, "getNextUnreadIntimateUnreadSessionList orderByIntimate:$orderByIntimate")
        return localDataSouce.getNextUnreadIntimateUnreadSessionList(orderByIntimate, uid, 10)
    }

    fun getSessionAllMsgCount(uid: Long) : Int {
        LogUtil.info(TAG, "getSessionAllMsgCount $uid")
        return localDataSouce.getSessionAllMsgCount(uid)
    }

    suspend fun getSessionRecieveMsgCount(uid: Long): Int {
        return withContext(Dispatchers.IO) {
            localDataSouce.getSessionRecieveMsgCount(uid)
        }
    }

    /**
     * Counts only readable types, read from canReadTypeArray at call time.
     */
    fun getSessionRecieveMsgCountFlow(uid: Long) : Flow<Int?>? {
        LogUtil.info(TAG, "getSessionRecieveMsgCountFlow")
        return localDataSouce.getSessionRecieveMsgCountFlow(uid, (canReadTypeArray.map { it.value }.toList()))
    }

    /**
     * No switch to IO here, so it runs on the caller's dispatcher.
     */
    suspend fun getSessionSendMsgCount(uid: Long) : Int? {
        LogUtil.info(TAG, "getSessionSendMsgCount $uid")
        return localDataSouce.getSessionSendMsgCount(uid)
    }

    fun getSessionSendMsgCountFlow(uid: Long) : Flow<Int?>? {
        LogUtil.info(TAG, "getSessionSendMsgCountFlow $uid")
        return localDataSouce.getSessionSendMsgCountFlow(uid)
    }

    /**
     * History is filtered to readable types and falls back to an empty list when the source
     * returns null.
     */
    suspend fun getSessionHistoryMsgs(uid: Long, limitNum: Int) : List<Msg> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getSessionHistoryMsgs(uid, canReadTypeArray.map { it.value }, limitNum) ?: emptyList()
        }
    }

    fun getSessionPagerList(unReadOnly: Boolean): PagingSource<Int, SessionWithUsers> {
        LogUtil.info(TAG, "getSessionPagerList")
        return localDataSouce.getSessionPagerList(unReadOnly)
    }

    fun getLatestUnreadMsg(): Flow<SessionWithUsers?>? {
        return localDataSouce.getLatestUnreadMsg()
    }

    fun getSessionUnreadCountData(): Flow<Int?>? {
        LogUtil.info(TAG, "getSessionUnReadCount")
        return localDataSouce.getSessionUnreadCountData()
    }

    fun getUnreadSessionCountData(): Flow<Int>? {
        return localDataSouce.getUnreadSessionCountData()
    }

    /**
     * Records the uid before building the pages.
     */
    fun getMsgsPagerByUid(uid: Long): Flow<PagingData<MsgWithUser>>? {
        LogUtil.info(TAG, "getMsgsPagerByUid $uid")
        this.currentSessionUid = uid
        // A status change (a withdrawal) is no row of its own: the message it names shows it.
        return localDataSouce.getMsgsPagerByUid(uid)?.map { page -> page.filter { it.msg.getMsgType() != MsgType.STATUS_CHANGE } }
    }

    fun getSessionPagerListByRecieveReply(unReadOnly: Boolean = false): PagingSource<Int, SessionWithUsers> {
        LogUtil.info(TAG, "getSessionPagerListByRecieveReply")
        return localDataSouce.getSessionPagerListByRecieveReply(unReadOnly)
    }

    fun getSessionPagerListByUnRecieveReply(): PagingSource<Int, SessionWithUsers> {
        LogUtil.info(TAG, "getSessionPagerListByUnRecieveReply")
        return localDataSouce.getSessionPagerListByUnRecieveReply()
    }

    /**
     * Replaces the whole array; calls made afterwards use the new one.
     */
    fun setCanReadTypeArray(canReadTypeArray: Array<MsgType>) {
        IMDataRepository.canReadTypeArray = canReadTypeArray
    }

    fun getCanReadTypeArray() : Array<MsgType> {
        return canReadTypeArray
    }

    fun getCanShowMsgTypeArray(): Array<MsgType> {
        return canShowMsgTypeArray
    }

    fun setCanShowMsgTypeArray(canShowMsgTypeArray: Array<MsgType>) {
        IMDataRepository.canShowMsgTypeArray = canShowMsgTypeArray
    }

    fun getCanWithdrawTypeArray(): Array<MsgType> {
        return canWithdrawTypeArray
    }

    fun setCanWithdrawTypeArray(canWithdrawTypeArray: Array<MsgType>) {
        IMDataRepository.canWithdrawTypeArray = canWithdrawTypeArray
    }

    fun getRemoteMsgTypeArray(): Array<MsgType> {
        return remoteMsgTypeArray
    }

    fun setRemoteMsgTypeArray(remoteMsgTypeArray: Array<MsgType>) {
        IMDataRepository.remoteMsgTypeArray = remoteMsgTypeArray
    }

    /**
     * The ids are copied into an ArrayList before the update runs on IO.
     */
    fun upDataGuardStatus(ids: List<Long>, onLine :Boolean = true) {
        GlobalScope.launch(Dispatchers.IO) {
            localDataSouce.upDataGuardStatus(ArrayList(ids), onLine)
        }
    }

    fun upDataGuardMessageBoxUrl(ids: ArrayList<Long>, messageBoxUrl: String, value: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            localDataSouce.updataGuardMessageBox(ids, messageBoxUrl, value)
        }
    }

    /**
     * An empty result becomes null, so the caller's ?.forEach skips it.
     */
    private fun getTextRecordMsgs(uid: Long): List<Msg>? {
        LogUtil.info(TAG, "getTextRecordMsgs $uid")
        val textRecordMsgs = localDataSouce.getTextRecordMsgs(uid)
        return if (textRecordMsgs.isNullOrEmpty()) {
            null
        } else {
            textRecordMsgs
        }
    }

    /**
     * 非高级VIP撤回引导提示，每天最多按配置次数展示
     */
    private fun checkWithdrawTips(uid: Long) {
        LogUtil.info(TAG, "checkWithdrawTips uid:$uid")
        if (vipGuideConfig == null) {
            vipGuideConfig = AppConfigV2.getConfig(AppConfigKey.VIP_GUIDE_CONFIG, VipGuideConfig::class.java)
        }
        // Senior VIP users never see the guide.
        if (isVipWithLevel(UserVipLevel.SENIOR)) return
        if (vipGuideConfig?.withdraw_guide_enable == true) {
            val showTimesDateKey = String.format(MSG_WITHDRAW_GUIDE_SHOW_DATETIME, UserSession.getUid().toString())
            val showTimesDayDate = PreferenceHelper.getPref().getLong(showTimesDateKey, 0L)
            val nowTime = System.currentTimeMillis()
            val isSameDay = TimeUtils.isSameDay(showTimesDayDate, nowTime)
            val showTimesDateKey1 = String.format(MSG_WITHDRAW_GUIDE_SHOW_TIME, UserSession.getUid().toString())
            // A new day stamps today and resets the count to 1; on the same day the guide shows
            // while the count is under the daily limit, and a missing limit (-1) stops it. With a
            // limit of 3, the first three calls of a day show it and the fourth does not.
            val showTips = if (!isSameDay) {
                PreferenceHelper.getPref().putLong(showTimesDateKey, nowTime)
                PreferenceHelper.getPref().putLong(showTimesDateKey1, 1L)
                true
            } else {
                val showTime = PreferenceHelper.getPref().getLong(showTimesDateKey1, 0L)
                LogUtil.info(TAG, "checkWithdrawTips showTime:$showTime")
                if (showTime < (vipGuideConfig?.withdraw_guide_show_time_per_day ?: -1)) {
                    PreferenceHelper.getPref().putLong(showTimesDateKey1, showTime + 1L)
                    true
                } else {
                    false
                }
            }
            LogUtil.info(TAG, "checkWithdrawTips isSameDay:$isSameDay showTips:$showTips")
            if (showTips) {
                val dynamicMsg = Msg(uid)
                val systemMsgInfo = SystemMsgInfo()
                systemMsgInfo.richTextContent = RichTextTipBuilder.buildWithdrawVipTip()
                dynamicMsg.setSystemMsgInfo(systemMsgInfo)
                // Stored locally only (isRemote left false), so the tip is not sent to the peer.
                sendMsg(dynamicMsg, sucessCallback = {
                })
                ServiceHub.getService(IHiido::class.java)?.sendEvent("58004", "0001")
            }
        }
    }

    /**
     * A remote task stores and sends the status message. A local one, only for senior VIP users,
     * marks the named message READ and writes it through localDataSouce.sendMsg directly, not
     * through the task queue.
     */
    fun changeSingleMsgStatusRead(task: RoomMsgStatusTask) {
        LogUtil.info(TAG, "RoomMsgStatusTask changeSingleMsgStatusRead $task")
        if (task.isRemote) {
            sendRemoteChangeStatusMsg(task.msgs)
        } else {
            if (isVipWithLevel(UserVipLevel.SENIOR)) {
                task.msgs.firstOrNull()?.getStatusChange()?.let { statusChange ->
                    localDataSouce.getMsgByUuid(statusChange.changeMsgUuid)?.apply {
                        this.setStatus(MsgStatus.READ)
                        localDataSouce.sendMsg(this)
                        LogUtil.info(TAG, "RoomMsgStatusTask changeSingleMsgStatusRead insert msg$this")
                    }
                }
            } else {
                LogUtil.info(TAG, "RoomMsgStatusTask changeSingleMsgStatusRead isVipWithLevel false")
            }
        }
    }

    /**
     * A remote task stores and sends the status message, then revokes the named message on the
     * server and only logs the outcome. A local task marks the named message withdrawn; with no
     * status change the uuid is "" and updateWithdrawStatus rejects it.
     */
    fun changeSingleMsgStatusWithdraw(task: RoomMsgStatusTask) {
        LogUtil.info(TAG, "RoomMsgStatusTask changeSingleMsgStatusWithdraw $task")
        if (task.isRemote) {
            sendRemoteChangeStatusMsg(task.msgs)
            task.msgs.firstOrNull()?.getStatusChange()?.let { statusChange ->
                localDataSouce.getMsgByUuid(statusChange.changeMsgUuid)?.let { withdrawMsg ->
                    remotelDataSouce?.revokeMsg(withdrawMsg, {
                        LogUtil.info(TAG, "RoomMsgStatusTask changeSingleMsgStatusWithdraw success $withdrawMsg")
                    }, { code, _ ->
                        LogUtil.info(TAG, "RoomMsgStatusTask changeSingleMsgStatusWithdraw fail code $code")
                    })
                }
            }
        } else {
            task.msgs.firstOrNull()?.apply {
                updateWithdrawStatus(this.getStatusChange()?.changeMsgUuid ?: "", this.getWithdrawData())
            }
        }
    }

    /**
     * An empty uuid is rejected; an unknown uuid is only logged. The found message is set WITHDRAW
     * and queued for update through updateMsgList.
     */
    private fun updateWithdrawStatus(uuid: String, withdrawData: AppExtra.WithdrawData?) {
        if (TextUtils.isEmpty(uuid)) {
            LogUtil.errorMessage(TAG, "updateWithdrawStatus changeMsgUuid is empty")
            return
        }
        localDataSouce.getMsgByUuid(uuid)?.apply {
            this.setStatus(MsgStatus.WITHDRAW)
            // Own withdraws (revokeMsg hands the message itself) bring no withdrawData; the rows and
            // the session's preview read it as the mark of a withdrawn message.
            this.setWithdrawData(withdrawData ?: AppExtra.WithdrawData(1))
            updateMsgList(arrayOf(this))
            val withdrawMsg = this
            TryCatchUtils.tryCatch({
                LogUtil.info(TAG, "updateWithdrawStatus msg:${withdrawMsg.getMsgId()}")
            })
        } ?: run {
            LogUtil.errorMessage(TAG, "cannot find withdraw msg:$uuid")
        }
    }

    /**
     * For senior VIP users, every stored message of the session in SUCCESS state up to the status
     * change's timestamp, of readable types, becomes READ and is written directly. A message
     * without a status change throws at !!.
     */
    suspend fun changeMutilMsgStatusRead(msgStatusTask: RoomMsgStatusTask) {
        LogUtil.info(TAG, "RoomMsgStatusTask changeMutilMsgStatusRead $msgStatusTask")

        if (msgStatusTask.isRemote) {
            sendRemoteChangeStatusMsg(msgStatusTask.msgs)
        } else {
            if (isVipWithLevel(UserVipLevel.SENIOR)) {
                msgStatusTask.msgs.firstOrNull()?.apply {
                    val uid = UserSession.getUid()
                    val session = this.getSessionUid()
                    val status = MsgStatus.SUCCESS
                    val changeLastMsgTimeStamp = this.getStatusChange()!!.changeLastMsgTimeStamp
                    val types = getCanReadTypeArray().map { it.value }
                    localDataSouce.getMsgsByStatus(uid, session, status, changeLastMsgTimeStamp, types)?.let { msgList ->
                        msgList.forEach {
                            it.setStatus(MsgStatus.READ)
                        }
                        localDataSouce.insertMsgs(msgList.toList())
                        LogUtil.info(TAG, "RoomMsgStatusTask changeMutilMsgStatusRead insert msg size${msgList.size}")
                    }
                }
            } else {
                LogUtil.info(TAG, "RoomMsgStatusTask changeMutilMsgStatusRead isVipWithLevel false")
            }
        }
    }

    /**
     * The status messages are stored before sending; if storing fails, runCatching stops the
     * block, so nothing is sent and the failure is only logged.
     */
    private fun sendRemoteChangeStatusMsg(msgs: List<Msg>) {
        LogUtil.info(TAG, "sendRemoteChangeStatusMsg size${msgs.size}")
        if (msgs.size > 0) {
            GlobalScope.launch(Dispatchers.IO) {
                kotlin.runCatching {
                    localDataSouce.insertMsgs(msgs.toList())
                    remotelDataSouce?.sendMsgList(msgs)
                }.onFailure {
                    LogUtil.info(TAG, "RoomMsgStatusTask sendRemoteChangeStatusMsg fail ${msgs.firstOrNull()?.javaClass}")
                }
            }
        }
    }

    /** The pages of the all-sessions list (by time; the intimacy order is the intimate list's). */
    fun getSessionListPagingSource(orderByIntimate: Boolean): PagingSource<Int, SessionWithUsers> {
        LogUtil.info(TAG, "getSessionListPagingSource $orderByIntimate")
        return getSessionPagerList(false)
    }

    /** The pages of the intimate sessions, by intimacy or by time. */
    fun getIntimateSessionPagingSource(orderByIntimate: Boolean): PagingSource<Int, SessionWithUsers> =
        if (orderByIntimate) getIntimateSessionPagerListOrderByIntimate() else getIntimateSessionPagerList()

    /** Clears the unread count of every session. */
    suspend fun markAllRead() {
        // Only the sessions the query returns are rewritten; updateSessions also refreshes their
        // cache entries.
        val unread = withContext(Dispatchers.IO) { localDataSouce.getUnreadUserSessionList() }
        unread.forEach { it.unReadNum = 0 }
        if (unread.isNotEmpty()) updateSessions(unread.toTypedArray())
    }

    /** Puts targetUid's place on uid's intimacy hot list on the session with targetUid (uid is the signed-in user). */
    suspend fun updateSessionIntimateHot(uid: Long, targetUid: Long, hotRank: Int) {
        // Hot lists of other users are ignored, and an unchanged rank queues no write.
        if (uid != UserSession.getUid()) return
        val session = withContext(Dispatchers.IO) { localDataSouce.getSessionByUid(targetUid) } ?: return
        if (session.intimateHotRank != hotRank) {
            session.intimateHotRank = hotRank
            updateSessions(arrayOf(session))
        }
    }

    /** Takes the signed-in user's intimacy hot list onto the sessions. */
    suspend fun syncIntimateHotList(hotList: List<GirgirNotice.UserIntimacy>?) {
        // A null list does nothing; each entry's owner uid is checked in updateSessionIntimateHot.
        hotList?.forEach { intimacy ->
            intimacy.intimateUserInfos.forEach { updateSessionIntimateHot(intimacy.uid, it.uid, it.hotRank) }
        }
    }

    fun getIntimateSessionPagerList() : PagingSource<Int, SessionWithUsers> {
        return localDataSouce.getIntimateSessionPagerList()
    }

    fun getIntimateSessionPagerListOrderByIntimate() : PagingSource<Int, SessionWithUsers> {
        return localDataSouce.getIntimateSessionPagerListOrderByIntimate()
    }

    suspend fun getIntimateSessionList() : List<SessionWithUsers> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getIntimateSessionList()
        }
    }

    suspend fun getIntimateSessionListCount() : Int {
        return withContext(Dispatchers.IO) {
            localDataSouce.getIntimateSessionListCount()
        }
    }

    fun getIntimateSessionUnreadCountData(): Flow<Int?>? {
        return localDataSouce.getIntimateSessionUnreadCountData()
    }

    suspend fun getTopIntimateSessions(): List<Session> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getTopIntimateSessions()
        }
    }

    suspend fun getSessionListByRecieveReply(hasRecieveReply: Boolean): List<Session> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getSessionListByRecieveReply(hasRecieveReply)
        }
    }

    suspend fun getTimeoutSessions(minute: Int, intimacy: Int): List<Session> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getTimeoutSessions(minute, intimacy)
        }
    }

    suspend fun getTooLowIntimacySessions(minute: Int, intimacy: Int): List<Session> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getBelowIntimacySessions(minute, intimacy)
        }
    }

    suspend fun getLongTimeNotReceiveReplySessions(minute: Int): List<Session> {
        return withContext(Dispatchers.IO) {
            localDataSouce.getLongTimeNotReceiveReplySessions(minute)
        }
    }

    @MessageBinding
    fun onLoginEvent(event: LoginSuccessEvent) {
        LogUtil.info(TAG, "onLoginEvent")
        // A new login drops the free-message data kept for the previous account.
        mFreeMessageRepository.clearData()
    }

    /**
     * Only logs, on an IO coroutine.
     */
    fun checkUserInfo() {
        GlobalScope.launch(Dispatchers.IO) {
            LogUtil.info(TAG, "checkUserInfo")
        }
    }

    @MessageBinding
    fun onUserInfoUpdateEvent(event: UserInfoUpdateEvent) {
        LogUtil.info(TAG, "UserInfoUpdateEvent ${event.uid}")
        // Updates come only for other users; the signed-in user's own profile is not refreshed
        // here.
        if (event.uid != UserSession.getUid()) {
            GlobalScope.launch(Dispatchers.IO) {
                updateUser(event.uid)
            }
        }
    }

    /**
     * Assumes the local source is an IMLocalDataSource; any other type throws ClassCastException.
     */
    fun getAllSessionCount(): Long {
        return (localDataSouce as IMLocalDataSource).getAllSessionCount()
    }

    fun getAllMsgCount(): Long {
        return (localDataSouce as IMLocalDataSource).getAllMsgCount()
    }

    @MessageBinding
    fun onIMOpenEvent(event: IMOpenStatusEvent) {
        LogUtil.info(TAG, "onIMOpenEvent $event")
        // The event comes from the state listener set in initRemoteDataSouce; when the config
        // switch is on, each opening logs the database counts.
        if (event.isOpen) {
            val config = AppConfigV2.getConfig(AppConfigKey.IM_DATA_TASK_CONFIG, IMDataTaskConfig::class.java)
            LogUtil.info(TAG, "db info start timer countdown ${config?.printDatabaseData}")
            if (config?.printDatabaseData == true) {
                GlobalScope.launch(Dispatchers.IO) {
                    printDatabaseInfo()
                }
            }
        }
    }

    /**
     * relative 可能是invisble也可能是visble
     */
    suspend fun getInvisibleRelation(relativeUid: Long): InvisibleRecord? {
        return localDataSouce.getInvisibleRelation(relativeUid)
    }

    /**
     * Runs on the caller's dispatcher, like the other invisible-relation readers below.
     */
    suspend fun getInvisibleRelations(relativeUids: List<Long>): List<InvisibleRecord>? {
        return localDataSouce.getInvisibleRelations(relativeUids)
    }

    suspend fun getInvisible2MeUids(): List<InvisibleRecord>? {
        return localDataSouce.getInvisible2MeUids()
    }

    suspend fun getMyInvisibleUids(): List<InvisibleRecord>? {
        return localDataSouce.getMyInvisibleUids()
    }

}
