/*
 * Declares the contract shared by the local database source and the IM cloud source, covering
 * users, sessions, messages, invisible records and online notices. Most members are abstract. The
 * members from changeMutilMsgStatusRead onward have default bodies that return null or do nothing,
 * so a source overrides only the operations it supports, as the comments on the two overloads
 * mark. Reads come in three shapes: plain values for one-shot queries, Flow for values that
 * callers observe, and PagingSource or PagingData for long lists. Flow results are nullable, so
 * callers must handle a source that returns null.
 */
package com.dorvarex.girgir.im.data

import androidx.paging.PagingData
import androidx.paging.PagingSource
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.db.relation.SessionWithMsg
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.InvisibleRecord
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.OnlineNotice
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.coroutines.flow.Flow

/**
 * IM 数据源：本地库（IMLocalDataSource）与 IM 云（IMRemoteDataSource）共同的接口
 */
interface IMDataSource {

    /**
     * Returns a List<Long> in the same way as UserDao.insert, which under Room holds one row id
     * per inserted user.
     */
    fun insertUser(vararg user: User): List<Long>

    fun deleteUsers(vararg users: User)

    fun deleteUsersByUids(vararg uids: Long)

    /**
     * Declared nullable here, although UserDao.getEmptyUsers returns a non-null list, so callers
     * through this interface must handle null.
     */
    fun getEmptyUsers(): List<User>?

    fun insertSession(vararg session: Session)

    /**
     * Unlike getSessionByUid, the return type is non-null, so an implementation must produce a
     * Session for either flag value.
     */
    fun getLastestSessionByUnReadOnly(unReadOnly: Boolean): Session

    fun getLastestRecieveReplySessionByUnReadOnly(unReadOnly: Boolean): Session

    fun deleteSession(vararg session: Session)

    fun deleteSessionsByUids(vararg uids: Long)

    /**
     * Nullable, so callers must handle a uid that has no session.
     */
    fun getSessionByUid(uid: Long): Session?

    fun getSessionFlowByUid(uid: Long): Flow<SessionWithUsers>?

    fun getSessions(uids: List<Long>): List<Session>

    fun updateSession(vararg sessions: Session)

    /**
     * Returns a raw PagingSource, which the caller must wrap in a Pager. Compare
     * getMsgsPagerByUid, which already returns a Flow of PagingData.
     */
    fun getSessionPagerList(unReadOnly: Boolean): PagingSource<Int, SessionWithUsers>

    fun getIntimateSessionPagerList(): PagingSource<Int, SessionWithUsers>

    fun getIntimateSessionPagerListOrderByIntimate(): PagingSource<Int, SessionWithUsers>

    fun getIntimateSessionList(): List<SessionWithUsers>

    fun getIntimateSessionListCount(): Int

    fun getIntimateSessionUnreadCountData(): Flow<Int>?

    fun getSessionUnreadCountData(): Flow<Int>?

    fun getUnreadSessionCountData(): Flow<Int>?

    fun getSessionListByRecieveReply(hasRecieveReply: Boolean): List<Session>

    fun getSessionListByHasReply(hasReply: Boolean, lastUpdateTime: Long): List<SessionWithUsers>

    fun getSessionPagerListByRecieveReply(unReadOnly: Boolean): PagingSource<Int, SessionWithUsers>

    fun getSessionPagerListByUnRecieveReply(): PagingSource<Int, SessionWithUsers>

    fun getTimeoutSessions(minute: Int, intimacy: Int): List<Session>

    fun getBelowIntimacySessions(minute: Int, intimacy: Int): List<Session>

    fun getLongTimeNotReceiveReplySessions(minute: Int): List<Session>

    /**
     * A suspend function with a nullable result, so it can only be called from a coroutine, and
     * the caller must handle null.
     */
    suspend fun getFlippedSessionList(): List<Session>?

    fun getNextUnreadSessionListByReceiveReply(limitNum: Int, uid: Long): Flow<List<Session>>?

    fun getNextUnreadIntimateUnreadSessionList(orderByIntimate: Boolean, uid: Long, limitNum: Int): Flow<List<Session>>?

    fun getNextUnreadSessionList(limitNum: Int, uid: Long): Flow<List<Session>>?

    fun getLatestValidAndUnReceivedGiftMsgs(uid: Long): Flow<SessionWithMsg>?

    fun getLatestUnreadMsg(): Flow<SessionWithUsers>?

    fun fetchSessionWithUsers(): List<SessionWithUsers>

    fun getUnreadUserSessionList(): List<Session>

    fun getUnreadSessionListWithUsers(lastUpdateTime: Long, limitNum: Int): List<SessionWithUsers>

    /**
     * Not suspending, so the Long comes back to the caller synchronously. session and both
     * callbacks default to null, so a call that passes only msg receives no callback. The failure
     * callback gets a com.syroren.im.Error together with the Msg.
     */
    fun sendMsg(msg: Msg, session: Session? = null, sucessCallback: ((msg: Msg) -> Unit)? = null, failCallback: ((error: com.syroren.im.Error, msg: Msg) -> Unit)? = null): Long

    /**
     * Unlike sendMsg, neither callback has a default value, so both must be passed, although
     * either may be null.
     */
    fun revokeMsg(msg: Msg, successCallback: ((msg: Msg) -> Unit)?, failCallback: ((error: com.syroren.im.Error, msg: Msg) -> Unit)?)

    fun getMsgByUuid(uuid: String): Msg?

    fun deleteMsg(vararg msgs: Msg)

    fun deleteMsgByUids(vararg uids: Long)

    fun getSessionRecieveMsgCountFlow(uid: Long, msgTypes: List<String>): Flow<Int>?

    fun getSessionSendMsgCountFlow(sessionUid: Long): Flow<Int>?

    suspend fun getSessionSendMsgCount(sessionUid: Long): Int?

    fun getSessionAllMsgCount(sessionUid: Long): Int

    fun getSessionRecieveMsgCount(uid: Long): Int

    suspend fun getUnReceivedIncomeMsgs(uid: Long): List<Msg>?

    suspend fun getValidAndUnReceivedGiftMsgs(uid: Long): List<Msg>?

    fun insertMsgs(msgs: List<Msg>): List<Long>

    fun deleteMsgWithUser(sessionUid: Long)

    fun getSessionMsgs(uid: Long): List<Msg>

    fun getTextRecordMsgs(uid: Long): List<Msg>

    fun getAvailableLastMsg(uid: Long, msgTypes: List<String>): List<Msg>

    /**
     * Already a Flow of PagingData, so no Pager is needed, unlike the PagingSource getters above.
     */
    fun getMsgsPagerByUid(uid: Long): Flow<PagingData<MsgWithUser>>?

    fun getMsgsByStatus(senderUid: Long, sessionUid: Long, status: MsgStatus, senderLastMsgTimeStamp: Long, msgTypes: List<String>): Array<Msg>

    fun deleteInvisibleRecordByUids(vararg uids: Long)

    fun insertInvisibleRecord(vararg invisibleRecords: InvisibleRecord)

    fun insertInvisibleRecords(vararg invisibleRecords: InvisibleRecord)

    fun getInvisibleRelation(relativeUid: Long): InvisibleRecord?

    fun getInvisibleRelations(relativeUids: List<Long>): List<InvisibleRecord>

    fun getInvisible2MeUids(): List<InvisibleRecord>

    fun getMyInvisibleUids(): List<InvisibleRecord>

    fun getOnlineNoticeList(): List<OnlineNotice>

    fun getUnreadNoticeCount(): Flow<Int>?

    fun updateOnlineNotice(vararg onlineNotice: OnlineNotice)

    fun insertOnlineNotice(vararg onlineNotice: OnlineNotice)

    /**
     * Kotlin overrides inherit this default of 5 and cannot redeclare it, so every implementation
     * uses the same default.
     */
    fun getTopIntimateSessions(limitNum: Int = 5): List<Session>

    fun updateMsgList(msgs: Array<Msg>)

    /**
     * type defaults to BASE_VIP_INFO here, but getUsers has no default, so its type must always be
     * passed.
     */
    suspend fun getUser(uid: Long, type: IUserService.DataType = IUserService.DataType.BASE_VIP_INFO): User?

    suspend fun getUsers(uids: List<Long>, type: IUserService.DataType): List<User>?

    suspend fun getSessionHistoryMsgs(uid: Long, msgTypes: List<String>, limitNum: Int): List<Msg>?

    /** Marks the peer's messages in sessions read; returns their uuids (local source). */
    fun changeMutilMsgStatusRead(
        vararg sessions: SessionWithUsers,
        lastMsgChangeStatusTime: Long,
        limitCount: Int,
        types: List<String>
    ): Array<String>? = null

    /** Sends read receipts for uuids (remote source). */
    fun changeMutilMsgStatusRead(uuids: List<String>?) {}

    /** Sends each message (remote source). */
    fun sendMsgList(msgs: List<Msg>) {}

    /**
     * Like the members just above it, this default body does nothing, so calling it on a source
     * that does not override it has no effect and raises no error.
     */
    fun insertSessionsIfNotExist(ownUid: Long) {}

    /**
     * The callback receives a failed count, but this default body never invokes it.
     */
    fun recieveAllGif(sessionUid: Long, function: ((failedCount: Int) -> Unit)?, recieveGiftFrom: String) {}

    fun recieveImChatCall(incomeId: Long, function: ((failedCount: Int) -> Unit)?) {}

    /**
     * ids is typed as ArrayList rather than List, so callers must pass that concrete type. The
     * same holds for updataGuardMessageBox.
     */
    fun upDataGuardStatus(ids: ArrayList<Long>, onLine: Boolean) {}

    fun updataGuardMessageBox(ids: ArrayList<Long>, messageBoxUrl: String, value: String?) {}
}
