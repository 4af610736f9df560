package com.dorvarex.girgir.im.data.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.Session
import kotlinx.coroutines.flow.Flow

@Dao
abstract class SessionDao {
    /**
     * Most recently updated sessions come first.
     */
    @Transaction
    @Query("Select * from Session ORDER BY updateTime DESC")
    abstract fun fetchSessionWithUsers(): List<SessionWithUsers>

    /**
     * 批量查询会话
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE sessionUid in (:uids)")
    abstract fun batchGetSessionByUids(uids: Array<Long>): List<SessionWithUsers>

    /**
     * Returns bare Session rows without the user relation.
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE sessionUid in (:uids)")
    abstract fun getSessionByUids(uids: Array<Long>): List<Session>

    /**
     * 获取未收到回信的会话
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE hasRecieveReply=0 and hasReply=1 and intimateValue > -1 and intimateValue < :intimacy and " +
            "updateTime <:deadLineTime and updateTime != 0 and isOfficial = 0")
    /**
     * intimateValue > -1 leaves out rows holding -1. updateTime != 0 leaves out sessions never
     * updated.
     */
    abstract fun getSessionUnReceiveReply(deadLineTime: Long, intimacy: Int): List<Session>

    /**
     * 获取超时的低亲密度会话
     */
    @Transaction
    @Query("SELECT * FROM Session where intimateValue >-1 and intimateValue < :intimacy and updateTime < :deadLineTime and isOfficial = 0")
    abstract fun getTimeoutSessions(deadLineTime: Long, intimacy: Int): List<Session>

    /**
     * 获取低于亲密度、已收到回信但未回复的会话
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE intimateValue >-1 and intimateValue < :intimacy and updateTime <:deadLineTime and updateTime != 0 and isOfficial = 0 and hasRecieveReply = 1 and hasReply = 0 ORDER BY updateTime DESC")
    abstract fun getBelowIntimacySessions(deadLineTime: Long, intimacy: Int): List<Session>

    /**
     * 获取下一批未读会话
     */
    @Query("SELECT * FROM Session WHERE unReadNum >0 AND isOfficial = 0 OR sessionUid = :uid ORDER BY " +
            "isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC, updateTime DESC LIMIT :limitNum")
    /**
     * AND binds tighter than OR, so the session matching uid is returned even with no unread
     * messages or when official. It still counts against limitNum.
     */
    abstract fun getNextUnreadSessionList(sysTime: Long, limitNum: Int, uid: Long): Flow<List<Session>>?

    /**
     * 获取未读会话列表
     */
    @Query("SELECT * FROM Session WHERE unReadNum >0 and isOfficial = 0")
    abstract fun getUnreadUserSessionList(): List<Session>

    /**
     * 获取未读会话列表
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE unReadNum >0 and updateTime >:lastUpdateTime and " +
            "isOfficial = 0 ORDER BY isOfficial DESC, isTop DESC, isFlipped DESC, updateTime DESC LIMIT :limitNum")
    abstract fun getUnreadSessionListWithUsers(lastUpdateTime: Long, limitNum: Int): List<SessionWithUsers>

    /**
     * 获取用户未读总数flow
     */
    @Query("SELECT SUM(unReadNum) FROM Session WHERE intimateValue >= :intimateValue")
    abstract fun getIntimateSessionUnreadCountData(intimateValue: Int): Flow<Int>

    /**
     * Order is pinned first, then flipped, then most recent.
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE intimateValue >= :intimateValue ORDER BY isTop DESC, isFlipped DESC, updateTime DESC")
    abstract fun getIntimateSessionList(intimateValue: Int): List<SessionWithUsers>

    /**
     * Counts with the same filter as getIntimateSessionList, without its ordering.
     */
    @Transaction
    @Query("SELECT COUNT(*) FROM Session WHERE intimateValue >= :intimateValue")
    abstract fun getIntimateSessionListCount(intimateValue: Int): Int

    /**
     * The expression (isSpecialFateLast > sysTime) evaluates to 1 or 0. Rows whose
     * isSpecialFateLast is later than sysTime therefore rank ahead of equal rows where it has
     * passed.
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE intimateValue >= :intimateValue ORDER BY isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC, updateTime DESC")
    abstract fun getIntimateSessionPagerList(sysTime: Long, intimateValue: Int): PagingSource<Int, SessionWithUsers>

    /**
     * Same filter and leading order as getIntimateSessionPagerList. The final tiebreak is
     * intimateValue instead of updateTime.
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE intimateValue >= :intimateValue ORDER BY isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC, intimateValue DESC")
    abstract fun getIntimateSessionPagerListOrderByIntimate(sysTime: Long, intimateValue: Int): PagingSource<Int, SessionWithUsers>


    /**
     * 获取最近有回复的会话
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE hasReply =:hasReply and " +
            "updateTime >:lastUpdateTime ORDER BY updateTime DESC")
    /**
     * hasReply defaults to 0, so only sessions without a reply are listed unless a value is
     * passed.
     */
    abstract fun getSessionListByHasReply(hasReply: Int = 0, lastUpdateTime: Long): List<SessionWithUsers>

    /**
     * 获取最近有未读消息的会话
     */
    @Transaction
    @Query("SELECT * FROM Session WHERE unReadNum > 0 ORDER BY updateTime DESC LIMIT :num")
    abstract fun getLatestUnreadSession(vararg num: Int): Flow<SessionWithUsers>?

    @Transaction
    @Query("SELECT * FROM Session WHERE sessionUid= :uid")
    abstract fun getSessionFlowByUid(uid: Long): Flow<SessionWithUsers>?

    @Query("SELECT * FROM Session WHERE sessionUid= :uid")
    abstract fun getSessionByUid(uid: Long): Session?

    @Transaction
    @Query("delete from Session where sessionUid in (:uids)")
    abstract fun deleteSessionsByUids(vararg uids: Long)

    /**
     * Returns the limitNum sessions with the highest intimateValue, regardless of other flags.
     */
    @Transaction
    @Query("SELECT * FROM Session ORDER BY intimateValue DESC LIMIT :limitNum")
    abstract fun getTopIntimateSession(limitNum: Int): List<Session>

    /**
     * 分页获取会话列表
     */
    @Transaction
    @Query(
        "SELECT * FROM Session WHERE unReadNum > :unReadNum ORDER BY " +
                "isOfficial DESC, isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC,  updateTime DESC")
    /**
     * Passing -1 as unReadNum includes every session, and passing 0 keeps only those with unread
     * messages.
     */
    abstract fun getSessionPagerList(unReadNum: Int, sysTime: Long): PagingSource<Int, SessionWithUsers>

    /**
     * 根据是否回信过滤新的PagerList
     */
    @Transaction
    @Query(
        "SELECT * FROM Session WHERE " +
                "(hasRecieveReply=1 OR (hasMatchMakerMsg=1 AND (hasReply=0 OR updateTime > " +
                ":matchUnRecieveReplyTimeoutTime)) OR unReadNum > 0 OR createType == 3 OR (hasReply=1 AND intimateValue >= :intimateValue))" +
                " AND unReadNum > :unReadNum ORDER BY " +
                "isOfficial DESC, isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC,isFlipped DESC, updateTime DESC"
    )
    /**
     * A session qualifies if any one of the grouped conditions holds: a received reply; a
     * matchmaker message with no own reply or updated after the timeout; unread messages;
     * createType 3; or an own reply at or above intimateValue. The unReadNum bound then applies to
     * all of them.
     */
    abstract fun getSessionPagerListByRecieveReply(
        sysTime: Long,
        unReadNum: Int,
        intimateValue: Int,
        matchUnRecieveReplyTimeoutTime: Long,
    ): PagingSource<Int, SessionWithUsers>

    @Transaction
    @Query(
        "SELECT * FROM Session WHERE " +
                "(hasRecieveReply=0 AND hasReply=1 AND ((hasMatchMakerMsg !=1 AND intimateValue " + "< :intimateValue) OR (hasMatchMakerMsg=1 AND updateTime <= :matchUnRecieveReplyTimeoutTime))) AND unReadNum > -1 ORDER BY " +
                "isOfficial DESC, isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC, updateTime DESC"
    )
    /**
     * Selects sessions with an own reply but none received. Either intimacy is below intimateValue
     * without a matchmaker message, or a matchmaker session has not been updated since the
     * timeout. unReadNum > -1 drops only negative counts.
     */
    abstract fun getSessionPagerListByUnRecieveReply(
        sysTime: Long,
        matchUnRecieveReplyTimeoutTime: Long,
        intimateValue: Int,
    ): PagingSource<Int, SessionWithUsers>

    @Query("SELECT * FROM Session WHERE unReadNum > :unReadNum ORDER BY isOfficial DESC, isTop " +
            "DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC, updateTime DESC LIMIT 1")
    /**
     * Uses the same ordering as getSessionPagerList, so this is the first row that list would
     * show.
     */
    @Transaction
    abstract fun getLastestSessionByUnReadOnly(sysTime: Long, unReadNum: Int): Session

    /**
     * 获取最后一个有未读消息的会话
     */
    @Transaction
    @Query(
        "SELECT * FROM Session WHERE (hasRecieveReply=1 OR (hasReply=:hasReply AND intimateValue > 0)) AND unReadNum > :unReadNum ORDER BY " +
                "isOfficial DESC, isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC, updateTime DESC LIMIT 1"
    )
    /**
     * Room binds the Boolean hasReply as 1 or 0.
     */
    abstract fun getLastestRecieveReplySessionByUnReadOnly(sysTime: Long, unReadNum: Int, hasReply: Boolean = true): Session

    /**
     * SUM yields NULL, not 0, when the table has no rows.
     */
    @Query("SELECT SUM(unReadNum) FROM Session")
    abstract fun getSessionUnreadCountData(): Flow<Int>

    @Query("SELECT COUNT(*) FROM Session WHERE unReadNum > :unReadNum")
    abstract fun getUnreadSessionCountData(unReadNum: Int): Flow<Int>

    @Query("SELECT * FROM Session WHERE isFlipped =:isFlipped")
    abstract fun getFlippedSessionList(isFlipped: Boolean = true): List<Session>

    @Query("SELECT * FROM Session WHERE hasRecieveReply =:hasRecieveReply")
    abstract fun getSessionListByRecieveReply(hasRecieveReply: Int = 0): List<Session>

    @Query("SELECT * FROM Session WHERE unReadNum > 0 AND intimateValue >= :intimateValue AND isOfficial = 0 OR sessionUid = :uid ORDER BY " +
            "isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC, updateTime DESC LIMIT :limitNum")
    abstract fun nextIntimateUnreadSessionList(sysTime: Long, intimateValue: Int, uid: Long, limitNum: Int): Flow<List<Session>>?

    @Query("SELECT * FROM Session WHERE unReadNum > 0 AND intimateValue >= :intimateValue AND isOfficial = 0 OR sessionUid = :uid ORDER BY " +
            "isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC, intimateValue DESC LIMIT :limitNum")
    /**
     * Because of OR precedence, the session matching uid is always included whatever its intimacy
     * or unread count.
     */
    abstract fun nextUnreadIntimateUnreadSessionOrderByIntimate(sysTime: Long, intimateValue: Int, uid: Long, limitNum: Int): Flow<List<Session>>?

    @Query("SELECT * FROM Session WHERE hasRecieveReply=1 AND unReadNum >0 AND isOfficial = 0 OR sessionUid = :uid ORDER BY " +
            "isTop DESC, isSpecialFate DESC, (isSpecialFateLast > :sysTime) DESC, isFlipped DESC, updateTime DESC LIMIT :limitNum")
    /**
     * Because of OR precedence, the session matching uid is included even without a received
     * reply.
     */
    abstract fun getNextUnreadSessionListByReceiveReply(sysTime: Long, limitNum: Int, uid: Long): Flow<List<Session>>?


    @Update
    abstract fun updateSession(vararg sessions: Session)

    /**
     * REPLACE removes an existing row with the same key before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg sessions: Session)

    @Delete
    abstract fun delete(vararg session: Session)

    /**
     * Counts sessions whose sendMsgNum is above zero. No reply flag is checked.
     */
    @Query("SELECT COUNT(*) FROM Session WHERE sendMsgNum > 0")
    @Transaction
    abstract fun getSessionCountNotReceiveReply(): Long

    @Query("SELECT COUNT(sessionUid) FROM Session")
    abstract fun getAllSessionCount(): Long
}
