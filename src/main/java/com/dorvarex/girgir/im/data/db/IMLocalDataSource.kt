/*
 * Keeps the instant-messaging data for users, sessions, messages, invisible records and online
 * notices in the local database, behind the IMDataSource interface. Each call logs under TAG, then
 * fetches the needed DAO from the IMDatabase singleton and forwards to it. Time-window queries
 * take "now" from IUserService through the private nowTime extension at the bottom, or from the
 * device clock when that service is absent. Intimacy thresholds come from IntimacyConfigRepository
 * and timeout settings from AppConfigV2, both read fresh on every call. Observable results are
 * de-duplicated and run on the IO dispatcher, and some suspend reads switch to IO themselves.
 */
package com.dorvarex.girgir.im.data.db

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource

import auth.IdGenerator

import app.axis.AxisServices
import app.log.LogFacade

import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.IMDataSource
import com.dorvarex.girgir.im.data.db.dao.InvisibleRecordDao
import com.dorvarex.girgir.im.data.db.dao.MsgDao
import com.dorvarex.girgir.im.data.db.dao.OnlineNoticeDao
import com.dorvarex.girgir.im.data.db.dao.SessionDao
import com.dorvarex.girgir.im.data.db.dao.UserDao
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.db.relation.SessionWithMsg
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.InvisibleRecord
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.OnlineNotice
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.impl.IntimacyConfigRepository
import com.dorvarex.girgir.im.ui.session.config.TimeoutSessionConfig
import com.dorvarex.girgir.profile.api.IUserService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * <p><b>IM本地数据源</b>
 */
@Suppress("UNCHECKED_CAST", "UNUSED")
class IMLocalDataSource : IMDataSource {

    private val TAG = "IMLocalDataSource"
    /**
     * Holds the last threshold read by getIntimateValue and starts at -1 until the first read.
     * Queries use the value that call returns, not an older copy, because each call overwrites
     * this field first.
     */
    private var intimateValue = -1

    /** IMDataSource override */

    override fun insertUser(vararg user: User): List<Long> {
        LogFacade.info(TAG, "insert user" + user.size)
        // Rows are written only while a user is logged in. In that case the DAO's row ids are
        // returned; otherwise nothing is written and callers get an empty list.
        if (IdGenerator.isLogin()) {
            return getUserDao().insert(*user)
        } else {
            LogFacade.info(TAG, "insert user not login")
        }
        return emptyList()
    }

    override fun deleteUsers(vararg users: User) {
        LogFacade.info(TAG, "deleteUsers ${users.map { it.uid }}")
        // Sessions and messages for these uids are removed before the user rows, so no session or
        // message is left pointing at a deleted user.
        deleteSessionsByUids(*users.map { it.uid }.toLongArray())
        deleteMsgByUids(*users.map { it.uid }.toLongArray())
        getUserDao().delete(*users)
    }

    override fun deleteUsersByUids(vararg uids: Long) {
        LogFacade.info(TAG, "deleteUsersByUids $uids")
        deleteSessionsByUids(*uids)
        deleteMsgByUids(*uids)
        // Unlike deleteUsers, this path also clears the invisible-relation records for the uids
        // before the user rows go.
        deleteInvisibleRecordByUids(*uids)
        getUserDao().deleteUsersByUids(*uids)
    }

    override fun getEmptyUsers(): List<User>? {
        LogFacade.info(TAG, "getEmptyUsers")
        return getUserDao().getEmptyUsers()
    }

    override fun insertSession(vararg session: Session) {
        LogFacade.info(TAG, "insert session" + session.size)
        // Uses the same login gate as insertUser: when logged out, the sessions are dropped after
        // a log line and no exception is raised.
        if (IdGenerator.isLogin()) {
            getSessionDao().insert(*session)
        } else {
            LogFacade.info(TAG, "insert session not login")
        }
    }

    override fun getLastestSessionByUnReadOnly(unReadOnly: Boolean): Session {
        // Uses server-aligned time when the user service is registered and falls back to
        // System.currentTimeMillis() otherwise. The boolean reaches the DAO as 0 when true and -1
        // when false.
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        return getSessionDao().getLastestSessionByUnReadOnly(
            nowTime,
            if (unReadOnly) 0 else -1
        )
    }

    override fun getLastestRecieveReplySessionByUnReadOnly(unReadOnly: Boolean): Session {
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        return getSessionDao().getLastestRecieveReplySessionByUnReadOnly(
            nowTime,
            if (unReadOnly) 0 else -1
        )
    }

    override fun deleteSession(vararg session: Session) {
        LogFacade.info(TAG, "deleteSession " + session.size)
        getSessionDao().delete(*session)
    }

    override fun deleteSessionsByUids(vararg uids: Long) {
        LogFacade.info(TAG, "deleteSessionsByUids $uids")
        getSessionDao().deleteSessionsByUids(*uids)
    }

    override fun getSessionByUid(uid: Long): Session? {
        LogFacade.info(TAG, "getSessionByUid")
        return getSessionDao().getSessionByUid(uid)
    }

    override fun getSessionFlowByUid(uid: Long): Flow<SessionWithUsers>? {
        LogFacade.info(TAG, "getSessionFlowByUid")
        // The DAO may return null, and the safe-call chain passes that null on. Otherwise
        // distinctUntilChanged drops consecutive equal emissions, and flowOn runs the upstream
        // query on Dispatchers.IO.
        return getSessionDao().getSessionFlowByUid(uid)?.distinctUntilChanged()?.flowOn(Dispatchers.IO)
    }

    override fun getSessions(uids: List<Long>): List<Session> {
        LogFacade.info(TAG, "getSessions")
        // The DAO takes an array, so the list is converted here. An empty list yields an empty
        // array.
        return getSessionDao().getSessionByUids(uids.toTypedArray())
    }

    override fun updateSession(vararg sessions: Session) {
        LogFacade.info(TAG, "updateSession session" + sessions.size)
        getSessionDao().updateSession(*sessions)
    }

    override fun getSessionPagerList(unReadOnly: Boolean): PagingSource<Int, SessionWithUsers> {
        LogFacade.info(TAG, "getSessionPagerList start " + "unReadOnly" + unReadOnly)
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        // The argument order here is the flag first and the time second, the reverse of
        // getLastestSessionByUnReadOnly. Keep it if the DAO signature changes.
        return getSessionDao().getSessionPagerList(
            if (unReadOnly) 0 else -1,
            nowTime
        )
    }

    override fun getIntimateSessionPagerList(): PagingSource<Int, SessionWithUsers> {
        LogFacade.info(TAG, "getIntimateSessionPagerList")
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        // getIntimateValue reads the current intimacy threshold from the repository, so each new
        // PagingSource filters with the latest setting.
        return getSessionDao().getIntimateSessionPagerList(
            nowTime, getIntimateValue()
        )
    }

    override fun getIntimateSessionPagerListOrderByIntimate(): PagingSource<Int, SessionWithUsers> {
        LogFacade.info(TAG, "getIntimateSessionPagerListOrderByIntimate")
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        return getSessionDao().getIntimateSessionPagerListOrderByIntimate(
            nowTime, getIntimateValue()
        )
    }

    override fun getIntimateSessionList(): List<SessionWithUsers> {
        // getIntimateValue runs twice here, once for the log and once for the query, and each run
        // reads the repository again.
        LogFacade.info(TAG, "getIntimateSessionList intimateValue: ${getIntimateValue()}")
        return getSessionDao().getIntimateSessionList(
            getIntimateValue()
        )
    }

    override fun getIntimateSessionListCount(): Int {
        LogFacade.info(TAG, "getIntimateSessionListCount intimateValue: ${getIntimateValue()}")
        return getSessionDao().getIntimateSessionListCount(
            getIntimateValue()
        )
    }

    override fun getIntimateSessionUnreadCountData(): Flow<Int>? {
        LogFacade.info(TAG, "getIntimateSessionUnreadCountData")
        // Emits the unread count for sessions at or above the current threshold. The threshold is
        // captured once, when the flow is built, not on each emission.
        return getSessionDao().getIntimateSessionUnreadCountData(getIntimateValue())?.distinctUntilChanged()?.flowOn(Dispatchers.IO)
    }

    override fun getSessionUnreadCountData(): Flow<Int>? {
        LogFacade.info(TAG, "getSessionUnreadCountData")
        return getSessionDao().getSessionUnreadCountData()?.distinctUntilChanged()?.flowOn(Dispatchers.IO)
    }

    override fun getUnreadSessionCountData(): Flow<Int>? {
        LogFacade.info(TAG, "getUnreadSessionCountData")
        // This DAO flow is used without safe calls, unlike its siblings, so the DAO returns a
        // non-null flow here. The filter argument passed is 0.
        return getSessionDao().getUnreadSessionCountData(0).distinctUntilChanged().flowOn(Dispatchers.IO)
    }

    override fun getSessionListByRecieveReply(hasRecieveReply: Boolean): List<Session> {
        LogFacade.info(TAG, "getSessionListByRecieveReply")
        // The boolean is encoded as 1 for true and 0 for false before it reaches the DAO.
        return getSessionDao().getSessionListByRecieveReply(
            if (hasRecieveReply) 1 else 0
        )
    }

    override fun getSessionListByHasReply(hasReply: Boolean, lastUpdateTime: Long): List<SessionWithUsers> {
        LogFacade.info(TAG, "getSessionListByHasReply")
        return getSessionDao().getSessionListByHasReply(
            if (hasReply) 1 else 0,
            lastUpdateTime
        )
    }

    override fun getSessionPagerListByRecieveReply(unReadOnly: Boolean): PagingSource<Int, SessionWithUsers> {
        LogFacade.info(TAG, "getSessionPagerListByRecieveReply ${"unReadOnly" + unReadOnly}")
        // Reads the timeout configuration from app config. When it is missing, the defaults are
        // 1440 minutes and an intimacy of 3.
        val config: TimeoutSessionConfig? = AppConfigV2.getValue(
            AppConfigKey.TIMEOUT_SESSION_CONFIG,
            TimeoutSessionConfig::class.java
        )
        var minute = 1440
        var intimate = 3
        if (config != null) {
            // A present config replaces both defaults together, even if one of its fields holds
            // zero.
            minute = config.deleteMaleMatchNotReceiveReplyTimeout
            intimate = config.deleteNotReceiveReplyIntimacy
        }
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        // The last argument is the timeout cutoff. With 1440 minutes it is nowTime - 1440 * 60000
        // = nowTime - 86,400,000 ms, 24 hours earlier. Multiplying by 1000L promotes the product
        // to Long before any Int overflow.
        return getSessionDao().getSessionPagerListByRecieveReply(
            nowTime, if (unReadOnly) 0 else -1,
            intimate, nowTime - minute * 1000L * 60L
        )
    }

    override fun getSessionPagerListByUnRecieveReply() : PagingSource<Int, SessionWithUsers> {
        val config: TimeoutSessionConfig? = AppConfigV2.getValue(
            AppConfigKey.TIMEOUT_SESSION_CONFIG,
            TimeoutSessionConfig::class.java
        )
        var minute = 1440
        var intimate = 3
        if (config != null) {
            minute = config.deleteMaleMatchNotReceiveReplyTimeout
            intimate = config.deleteNotReceiveReplyIntimacy
        }
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        // Same cutoff arithmetic and defaults as getSessionPagerListByRecieveReply, but the DAO
        // takes the time, then the cutoff, then the intimacy.
        val timeoutTime = nowTime - minute * 1000L * 60L
        LogFacade.info(TAG, "getSessionPagerListByUnRecieveReply Intimacy:$intimate timeoutTime:$timeoutTime")
        return getSessionDao().getSessionPagerListByUnRecieveReply(
            nowTime,
            timeoutTime,
            intimate
        )
    }

    override fun getTimeoutSessions(minute: Int, intimacy: Int): List<Session> {
        // A minute value of zero or less returns an empty list without touching the database.
        if (minute <= 0) {
            return ArrayList()
        }
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        // The deadline is nowTime minus the window in milliseconds. For example, minute = 30 gives
        // nowTime - 1,800,000. The Long literals keep large minute values from overflowing Int.
        val dealLineTime = nowTime - minute * 60L * 1000L
        LogFacade.info(TAG, "getTimeoutSessions dealLineTime:$dealLineTime")
        return getSessionDao().getTimeoutSessions(dealLineTime, intimacy)
    }

    override fun getBelowIntimacySessions(minute: Int, intimacy: Int): List<Session> {
        if (minute <= 0) {
            return ArrayList()
        }
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        val dealLineTime = nowTime - minute * 60L * 1000L
        LogFacade.info(TAG, "getBelowIntimacySessions dealLineTime:$dealLineTime")
        // Uses the same guard and deadline arithmetic as getTimeoutSessions and sends the caller's
        // intimacy straight to a different DAO query.
        return getSessionDao().getBelowIntimacySessions(dealLineTime, intimacy)
    }

    override fun getLongTimeNotReceiveReplySessions(minute: Int): List<Session> {
        if (minute <= 0) {
            return ArrayList()
        }
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        val dealLineTime = nowTime - minute * 60L * 1000L
        LogFacade.info(TAG, "getLongTimeNotReceiveReplySessions dealLineTime:$dealLineTime")
        // Here the config only supplies the intimacy threshold, defaulting to 3. The time window
        // comes from the caller's minute, not from the config's timeout field.
        val config: TimeoutSessionConfig? = AppConfigV2.getValue(
            AppConfigKey.TIMEOUT_SESSION_CONFIG,
            TimeoutSessionConfig::class.java
        )
        var intimate = 3
        if (config != null) {
            intimate = config.deleteNotReceiveReplyIntimacy
        }
        return getSessionDao().getSessionUnReceiveReply(
            dealLineTime,
            intimate
        )
    }

    override suspend fun getFlippedSessionList(): List<Session>? {
        // Switches to Dispatchers.IO so the call can come from the main thread. The coroutine
        // suspends until the query returns.
        return withContext(Dispatchers.IO) {
            LogFacade.info(TAG, "getFlippedSessionList")
            getSessionDao().getFlippedSessionList()
        }
    }

    override fun getNextUnreadSessionListByReceiveReply(limitNum: Int, uid: Long): Flow<List<Session>>? {
        LogFacade.info(TAG, "getNextUnreadSessionListByReceiveReply")
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        // Passes server-aligned time, the result limit and a uid to the DAO, which returns an
        // observable list. It is not de-duplicated or moved to IO here.
        return getSessionDao().getNextUnreadSessionListByReceiveReply(
            nowTime, limitNum, uid
        )
    }

    override fun getNextUnreadIntimateUnreadSessionList(
        orderByIntimate: Boolean,
        uid: Long,
        limitNum: Int
    ): Flow<List<Session>>? {
        LogFacade.info(TAG, "getNextUnreadIntimateUnreadSessionList")
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        // The flag only selects between two DAO queries. Both receive the same time, the same
        // fresh intimacy threshold, the uid and the limit, in that order.
        return if (orderByIntimate) {
            getSessionDao().nextUnreadIntimateUnreadSessionOrderByIntimate(
                nowTime, getIntimateValue(), uid, limitNum
            )
        } else {
            getSessionDao().nextIntimateUnreadSessionList(
                nowTime, getIntimateValue(), uid, limitNum
            )
        }
    }

    override fun getNextUnreadSessionList(limitNum: Int, uid: Long): Flow<List<Session>>? {
        LogFacade.info(TAG, "getNextUnreadSessionList")
        val nowTime = AxisServices.getService(IUserService::class.java)?.nowTime ?: System.currentTimeMillis()
        return getSessionDao().getNextUnreadSessionList(
            nowTime, limitNum, uid
        )
    }

    override fun getLatestValidAndUnReceivedGiftMsgs(uid: Long): Flow<SessionWithMsg>? {
        LogFacade.info(TAG, "getLatestValidAndUnReceivedGiftMsgs")
        // Restricts the query to the gift message type by passing MsgType.GIFT's stored value.
        return getMsgDao().getLatestValidAndUnReceivedGiftMsg(
            MsgType.GIFT.value, uid
        )
    }

    override fun getLatestUnreadMsg(): Flow<SessionWithUsers>? {
        LogFacade.info(TAG, "getLatestUnreadMsg")
        // Passes 1 as the DAO's filter argument and returns the DAO flow without de-duplication.
        return getSessionDao().getLatestUnreadSession(1)
    }

    override fun fetchSessionWithUsers(): List<SessionWithUsers> {
        LogFacade.info(TAG, "fetchSessionWithUsers")
        return getSessionDao().fetchSessionWithUsers()
    }

    override fun getUnreadUserSessionList(): List<Session> {
        LogFacade.info(TAG, "getUnreadUserSessionList")
        return getSessionDao().getUnreadUserSessionList()
    }

    override fun getUnreadSessionListWithUsers(lastUpdateTime: Long, limitNum: Int): List<SessionWithUsers> {
        LogFacade.info(TAG, "getUnreadSessionListWithUsers")
        return getSessionDao().getUnreadSessionListWithUsers(lastUpdateTime, limitNum)
    }

    override fun sendMsg(
        msg: Msg,
        session: Session?,
        sucessCallback: ((msg: Msg) -> Unit)?,
        failCallback: ((error: com.syroren.im.Error, msg: Msg) -> Unit)?
    ): Long {
        // A non-zero msgId means the row already exists: it is updated and its own id is returned.
        // A zero id triggers an insert, and the DAO's new row id is returned.
        return if (msg.msgId != 0L) {
            LogFacade.info(TAG, "sendMsg update:$msg")
            getMsgDao().update(msg)
            msg.msgId
        } else {
            LogFacade.info(TAG, "sendMsg insert:$msg")
            getMsgDao().insert(msg)
        }
    }

    override fun revokeMsg(
        msg: Msg,
        successCallback: ((msg: Msg) -> Unit)?,
        failCallback: ((error: com.syroren.im.Error, msg: Msg) -> Unit)?
    ) {
        // nothing to do
    }

    override fun getMsgByUuid(uuid: String): Msg? {
        LogFacade.info(TAG, "getMsgByUuid:$uuid")
        return getMsgDao().getMsgByUuid(uuid)
    }

    override fun deleteMsg(vararg msgs: Msg) {
        LogFacade.info(TAG, "deleteMsg " + msgs.size)
        // Deletes every given message first. After that, the owning session may need a new
        // last-message pointer.
        getMsgDao().delete(*msgs)

        // The session refresh runs only when exactly one message is deleted. Batch deletes leave
        // session.lastMsgId as it was.
        if (msgs.size == 1) {
            // 刷新会话
            val session = getSessionByUid(msgs[0].sessionUid)
            // The refresh is needed only if the deleted message was the one the session shows as
            // its last.
            if (session != null && session.lastMsgId == msgs[0].msgId) {
                // Looks up the remaining messages of the types IMDataRepository allows to be
                // shown, and uses the first one the DAO returns as the new last message.
                val availableLastMsg = getAvailableLastMsg(
                    session.sessionUid,
                    IMDataRepository.getCanShowMsgTypeArray().map { it.value })

                // A null result leaves the session unchanged. An empty list sets lastMsgId to -1,
                // so the session points at no message, and the session row is then written back.
                if (availableLastMsg != null) {
                    if (availableLastMsg.isNotEmpty()) {
                        session.lastMsgId = availableLastMsg[0].msgId
                    } else {
                        session.lastMsgId = -1
                    }
                    updateSession(session)
                }
            }
        }
    }

    override fun deleteMsgByUids(vararg uids: Long) {
        LogFacade.info(TAG, "deleteMsgByUids $uids")
        getMsgDao().deleteMsgsByUids(*uids)
    }

    override fun getSessionRecieveMsgCountFlow(uid: Long, msgTypes: List<String>): Flow<Int>? {
        LogFacade.info(TAG, "getSessionRecieveMsgCountFlow")
        return getMsgDao().getSessionRecieveMsgCountFlow(uid, msgTypes)?.distinctUntilChanged()?.flowOn(Dispatchers.IO)
    }

    override fun getSessionSendMsgCountFlow(sessionUid: Long): Flow<Int>? {
        LogFacade.info(TAG, "getSessionSendMsgCountFlow")
        // The sender is the logged-in user's uid from IdGenerator, so this counts messages the
        // current user sent in the session.
        return getMsgDao().getSessionSendMsgCountFlow(sessionUid, IdGenerator.getCurrentUid())?.distinctUntilChanged()?.flowOn(Dispatchers.IO)
    }

    override suspend fun getSessionSendMsgCount(sessionUid: Long): Int? {
        LogFacade.info(TAG, "getSessionSendMsgCount")
        // This suspend function does not switch dispatchers itself, so the DAO call runs on the
        // caller's context.
        return getMsgDao().getSessionSendMsgCount(sessionUid, IdGenerator.getCurrentUid())
    }

    /**
     * The count helpers from here on are public members of this class only, not IMDataSource
     * overrides, and each forwards one count query.
     */
    fun getAllSessionCount(): Long {
        LogFacade.info(TAG, "getAllSessionCount")
        return getSessionDao().getAllSessionCount()
    }

    fun getSessionCountNotReceiveReply(): Long {
        LogFacade.info(TAG, "getSessionCountNotReceiveReply")
        return getSessionDao().getSessionCountNotReceiveReply()
    }

    fun getAllUserCount(): Long {
        LogFacade.info(TAG, "getAllUserCount")
        return getUserDao().getAllUserCount()
    }

    fun getAllMsgCount(): Long {
        LogFacade.info(TAG, "getAllMsgCount")
        return getMsgDao().getAllMsgCount()
    }

    override fun getSessionAllMsgCount(sessionUid: Long): Int {
        LogFacade.info(TAG, "getSessionAllMsgCount")
        return getMsgDao().getSessionAllMsgCount(sessionUid)
    }

    override fun getSessionRecieveMsgCount(uid: Long): Int {
        LogFacade.info(TAG, "getSessionRecieveMsgCount")
        return getMsgDao().getSessionRecieveMsgCount(uid)
    }

    override suspend fun getUnReceivedIncomeMsgs(uid: Long): List<Msg>? {
        // Moves the DAO read onto Dispatchers.IO for the caller and returns whatever list or null
        // the DAO gives.
        return withContext(Dispatchers.IO) {
            LogFacade.info(TAG, "getUnReceivedIncomeMsgs")
            getMsgDao().getUnReceivedIncomeMsgs(uid)
        }
    }

    override suspend fun getValidAndUnReceivedGiftMsgs(uid: Long): List<Msg>? {
        return withContext(Dispatchers.IO) {
            LogFacade.info(TAG, "getValidAndUnReceivedGiftMsgs")
            getMsgDao().getValidAndUnReceivedGiftMsgs(uid)
        }
    }

    override fun insertMsgs(msgs: List<Msg>): List<Long> {
        LogFacade.info(TAG, "insertMsgs " + msgs.size)
        return getMsgDao().insertMsgs(msgs)
    }

    override fun deleteMsgWithUser(sessionUid: Long) {
        LogFacade.info(TAG, "deleteMsgWithUser $sessionUid")
        // Log lines on both sides of the DAO call show whether the delete finished.
        getMsgDao().deleteMsgWithUser(sessionUid)
        LogFacade.info(TAG, "deleteMsgWithUser $sessionUid complete")
    }

    override fun getSessionMsgs(uid: Long): List<Msg> {
        LogFacade.info(TAG, "getSessionMsgs")
        return getMsgDao().getSessionMsgs(uid)
    }

    override fun getTextRecordMsgs(uid: Long): List<Msg> {
        LogFacade.info(TAG, "getTextRecordMsgs")
        return getMsgDao().getTextRecordMsgs(uid)
    }

    override fun getAvailableLastMsg(uid: Long, msgTypes: List<String>): List<Msg> {
        LogFacade.info(TAG, "getAvailableLastMsg")
        return getMsgDao().getAvailableLastMsg(uid, msgTypes)
    }

    override fun getMsgsPagerByUid(uid: Long): Flow<PagingData<MsgWithUser>> {
        LogFacade.info(TAG, "getMsgsByUid $uid")
        // Pages hold 20 rows, the first load is also 20 rows instead of the library's default of
        // three pages, and the next page loads when 4 items remain. Placeholders are off, so the
        // list grows only with loaded rows.
        return Pager(
            PagingConfig(
                pageSize = 20,
                prefetchDistance = 4,
                enablePlaceholders = false,
                initialLoadSize = 20
            )
        ) {
            // The Pager calls this factory for a fresh PagingSource on every invalidation. It must
            // build a new source each time and not reuse one.
            getMsgDao().getMsgsByUid(uid)
        }.flow.distinctUntilChanged().flowOn(Dispatchers.IO)
    }

    override fun getMsgsByStatus(
        senderUid: Long,
        sessionUid: Long,
        status: MsgStatus,
        senderLastMsgTimeStamp: Long,
        msgTypes: List<String>
    ): Array<Msg> {
        LogFacade.info(TAG, "getMsgsByStatus")
        // The status enum reaches the DAO as its stored value, and the other filters pass through
        // unchanged.
        return getMsgDao().getMsgByStatus(
            senderUid,
            sessionUid,
            status.value,
            senderLastMsgTimeStamp,
            msgTypes
        )
    }

    override fun deleteInvisibleRecordByUids(vararg uids: Long) {
        LogFacade.info(TAG, "deleteInvisibleRecordByUids $uids")
        getInvisibleRecordDao().deleteInvisibleRecordByUids(*uids)
    }

    override fun insertInvisibleRecord(vararg invisibleRecords: InvisibleRecord) {
        LogFacade.info(TAG, "insertInvisibleRecord $invisibleRecords")
        // Both invisible-record insert methods call the same DAO insert and differ only in what
        // they log.
        getInvisibleRecordDao().insert(*invisibleRecords)
    }

    override fun insertInvisibleRecords(vararg invisibleRecords: InvisibleRecord) {
        LogFacade.info(TAG, "insertInvisibleRecords ${invisibleRecords.size}")
        getInvisibleRecordDao().insert(*invisibleRecords)
    }

    override fun getInvisibleRelation(relativeUid: Long): InvisibleRecord? {
        LogFacade.info(TAG, "getInvisibleRelation")
        return getInvisibleRecordDao().getInvisibleRelation(relativeUid)
    }

    override fun getInvisibleRelations(relativeUids: List<Long>): List<InvisibleRecord> {
        LogFacade.info(TAG, "getInvisibleRelations")
        return getInvisibleRecordDao().getInvisibleRelations(relativeUids)
    }

    override fun getInvisible2MeUids(): List<InvisibleRecord> {
        LogFacade.info(TAG, "getInvisible2MeUids")
        return getInvisibleRecordDao().getInvisible2MeUids()
    }

    override fun getMyInvisibleUids(): List<InvisibleRecord> {
        LogFacade.info(TAG, "getMyInvisibleUids")
        return getInvisibleRecordDao().getMyInvisibleUids()
    }

    override fun getOnlineNoticeList(): List<OnlineNotice> {
        LogFacade.info(TAG, "getOnlineNoticeList")
        return getOnlineNoticeDao().getOnlineNoticeList()
    }

    override fun getUnreadNoticeCount(): Flow<Int>? {
        LogFacade.info(TAG, "getUnreadNoticeCount")
        // Passes 0 as the DAO's filter for the unread notice count, then de-duplicates and runs
        // the query on IO.
        return getOnlineNoticeDao().getUnreadNoticeCount(0)?.distinctUntilChanged()?.flowOn(Dispatchers.IO)
    }

    override fun updateOnlineNotice(vararg onlineNotice: OnlineNotice) {
        LogFacade.info(TAG, "updateOnlineNoticeList ${onlineNotice.size}")
        // The DAO takes a List, so the vararg array is copied into one.
        getOnlineNoticeDao().updateOnlineNoticeList(onlineNotice.toList())
    }

    override fun insertOnlineNotice(vararg onlineNotice: OnlineNotice) {
        val onlineNoticeList = getOnlineNoticeList()
        // When more than 200 notices are stored, the list is trimmed before inserting.
        // subList(101, 200) excludes its end, so the 99 entries at indices 101 through 199, in the
        // order the DAO returned them, are deleted.
        if (onlineNoticeList != null && onlineNoticeList.size > 200) {
            LogFacade.info(TAG, "deleteOnlineNoticeList")
            getOnlineNoticeDao().deleteOnlineNoticeList(onlineNoticeList.subList(101, 200))
        }
        LogFacade.info(TAG, "insert() onlineNotice: $onlineNotice")
        // The new notices are inserted after the trim, so a 201-entry table grows back to 102 plus
        // the new rows.
        getOnlineNoticeDao().insert(*onlineNotice)
    }

    override fun getTopIntimateSessions(limitNum: Int): List<Session> {
        LogFacade.info(TAG, "getTopIntimateSessions")
        return getSessionDao().getTopIntimateSession(limitNum)
    }

    override fun updateMsgList(msgs: Array<Msg>) {
        LogFacade.info(TAG, "updateMsgList " + msgs.size)
        // Writes the whole array in one DAO update call.
        getMsgDao().update(msgs)
    }

    override suspend fun getUser(uid: Long, type: IUserService.DataType): User? {
        return withContext(Dispatchers.IO) {
            LogFacade.info(TAG, "getUser")
            // Reads only the local user row on IO. The data-type argument does not affect the
            // query.
            getUserDao().getUser(uid)
        }
    }

    override suspend fun getUsers(uids: List<Long>, type: IUserService.DataType): List<User>? {
        return null
    }

    override suspend fun getSessionHistoryMsgs(
        uid: Long,
        msgTypes: List<String>,
        limitNum: Int
    ): List<Msg>? {
        // Runs the history query on IO, passing the type filter and limit through to the DAO.
        return withContext(Dispatchers.IO) {
            LogFacade.info(TAG, "getSessionHistoryMsgs")
            getMsgDao().getSessionHistoryMsgs(uid, msgTypes, limitNum)
        }
    }

    /** private method */

    private fun getIntimateValue(): Int {
        // Reads the repository on every call, so config changes apply at once. The value is stored
        // in the field and then returned.
        intimateValue = IntimacyConfigRepository.getIntimacy()
        return intimateValue
    }

    private fun getUserDao(): UserDao {
        // The DAO getters fetch the database singleton on each call and keep no DAO reference in
        // this class.
        return IMDatabase.getInstance().userDao()
    }

    private fun getSessionDao(): SessionDao {
        return IMDatabase.getInstance().sessionDao()
    }

    private fun getMsgDao(): MsgDao {
        return IMDatabase.getInstance().msgDao()
    }

    private fun getInvisibleRecordDao(): InvisibleRecordDao {
        return IMDatabase.getInstance().invisibleRecordDao()
    }

    private fun getOnlineNoticeDao(): OnlineNoticeDao {
        return IMDatabase.getInstance().onlineNoticeDao()
    }

    /**
     * Marks messages in each given session as read and returns their uuids. Per session, it takes
     * up to limitCount messages sent by the session's peer with SUCCESS status, up to the time
     * cutoff and of the given types.
     */
    override fun changeMutilMsgStatusRead(
        vararg sessions: SessionWithUsers,
        lastMsgChangeStatusTime: Long,
        limitCount: Int,
        types: List<String>
    ): Array<String>? {
        // 0 means every message so far.
        val until = if (lastMsgChangeStatusTime > 0) lastMsgChangeStatusTime else Long.MAX_VALUE
        // Collects uuids across all sessions, so the result covers every message changed by this
        // call.
        val uuids = ArrayList<String>()
        sessions.forEach { item ->
            val session = item.session
            // Both uid arguments are the session's uid, so only messages the peer sent are
            // matched. take(limitCount) caps each session: with 80 matches and limitCount 50, the
            // first 50 in DAO order are changed. A negative limitCount makes take throw
            // IllegalArgumentException.
            val msgs = getMsgDao().getMsgByStatus(session.sessionUid, session.sessionUid, MsgStatus.SUCCESS.value, until, types)
                .take(limitCount)
            // The status changes in memory first, and the batch update persists it only when at
            // least one message matched.
            msgs.forEach { it.setStatus(MsgStatus.READ) }
            if (msgs.isNotEmpty()) {
                getMsgDao().update(msgs.toTypedArray())
            }
            uuids.addAll(msgs.map { it.uuid })
            // The session's unread count is reset to zero and written back even when no message
            // matched, and even when more matches remained beyond limitCount.
            session.unReadNum = 0
            getSessionDao().updateSession(session)
        }
        // Returns an empty array, not null, when no message changed.
        return uuids.toTypedArray()
    }
}

/** The server-aligned time, under the name this file reads it by. */
private val IUserService.nowTime: Long get() = getNowTime()
