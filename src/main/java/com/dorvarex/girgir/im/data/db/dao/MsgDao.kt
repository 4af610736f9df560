/*
 * Room data-access object for the Msg table. Plain queries serve one-off reads, Flow queries
 * re-emit whenever the tables they read change, and a PagingSource feeds a paged message list.
 * Several queries match type or status by substring through LIKE rather than by equality. The
 * relation queries run inside a transaction so that each parent row and its joined rows are read
 * together. Inserts replace existing rows on a key conflict.
 */
package com.dorvarex.girgir.im.data.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.db.relation.SessionWithMsg
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import kotlinx.coroutines.flow.Flow

@Dao
abstract class MsgDao {
    @Query("SELECT COUNT(msgId) FROM Msg")
    abstract fun getAllMsgCount(): Long

    @Transaction
    @Query("select * FROM Session LEFT JOIN Msg on Session.sessionUid == Msg.sessionUid " +
            "where unReadNum > 0 AND giftStatus=0 AND Session.sessionUid != :uid AND msgType LIKE '%' || :msgType || '%' " +
            "ORDER BY insertTime DESC LIMIT 1")
    /**
     * Yields at most one row: the newest message in any session other than uid that still has
     * unread messages, a gift status of 0 and a type containing the gift value as a substring; the
     * Flow re-emits when Session or Msg change.
     */
    abstract fun getLatestValidAndUnReceivedGiftMsg(
        msgType: String = MsgType.GIFT.value,
        uid: Long
    ): Flow<SessionWithMsg>?

    @Query("Select * from Msg WHERE msgId=:msgId")
    abstract fun getMsg(msgId: Long): Msg

    @Query("Select * from Msg WHERE uuid =:uuid")
    abstract fun getMsgByUuid(uuid: String): Msg

    @Query("Select * from Msg WHERE sessionUid= :uid ORDER BY insertTime DESC")
    abstract fun getSessionMsgs(uid: Long): List<Msg>

    /**
     * Both placeholders bind the same uid, so this counts only messages in that session whose
     * sender is the session's own uid, that is, messages received from the peer.
     */
    @Query("Select COUNT(*) from Msg WHERE sessionUid= :uid and senderUid= :uid")
    abstract fun getSessionRecieveMsgCount(uid: Long): Int

    @Query("Select COUNT(*) from Msg WHERE sessionUid= :uid and senderUid= :uid and msgType in " +
            "(:msgTypes)")
    abstract fun getSessionRecieveMsgCountFlow(uid: Long, msgTypes: List<String>): Flow<Int>

    /**
     * Newest-first paged source; Room invalidates it and reloads pages when Msg changes, and the
     * transaction keeps each message and its loaded user consistent.
     */
    @Transaction
    @Query("Select * from Msg WHERE sessionUid= :uid ORDER BY insertTime DESC")
    abstract fun getMsgsByUid(uid: Long): PagingSource<Int, MsgWithUser>

    @Query("Select COUNT(*) from Msg WHERE sessionUid= :sessionUid")
    abstract fun getSessionAllMsgCount(sessionUid: Long): Int

    @Query("Select COUNT(*) from Msg WHERE sessionUid= :sessionUid and senderUid= :senderUid")
    abstract fun getSessionSendMsgCount(sessionUid: Long, senderUid: Long): Int

    @Query("Select COUNT(*) from Msg WHERE sessionUid= :sessionUid and senderUid= :senderUid")
    abstract fun getSessionSendMsgCountFlow(sessionUid: Long, senderUid: Long): Flow<Int>


    @Query("Select * from Msg WHERE sessionUid= :uid AND msgType IN (:msgTypes) ORDER BY " +
            "insertTime DESC LIMIT :limitNum")
    abstract fun getSessionHistoryMsgs(
        uid: Long,
        msgTypes: List<String>,
        limitNum: Int
    ): List<Msg>

    @Query(" SELECT * FROM Msg WHERE sessionUid= :uid AND textOrderGiftStaus=0 ORDER BY " +
            "insertTime DESC LIMIT 100") //需要发送收礼消息的文字礼物消息
    abstract fun getUnReceivedIncomeMsgs(uid: Long): List<Msg>

    @Query(" select * FROM Msg WHERE sessionUid= :uid AND giftStatus=0 AND msgType LIKE '%' || " +
            ":msgType || '%' ORDER BY insertTime DESC LIMIT 100")
    abstract fun getValidAndUnReceivedGiftMsgs(
        uid: Long,
        msgType: String = MsgType.GIFT.value
    ): List<Msg>

    @Query(" select * FROM Msg WHERE sessionUid= :uid AND msgType LIKE '%' || " +
            ":msgType || '%' ORDER BY insertTime ASC")
    abstract fun getTextRecordMsgs(
        uid: Long,
        msgType: String = MsgType.TEXT.value
    ): List<Msg>

    /**
     * The list holds zero or one message: the newest one of the given types whose previewHidden
     * flag is 0.
     */
    @Query(" select * FROM Msg WHERE sessionUid= :uid AND msgType IN (:msgTypes) AND previewHidden" +
            " = 0 ORDER BY insertTime DESC LIMIT 1")
    abstract fun getAvailableLastMsg(
        uid: Long,
        msgTypes: List<String>
    ): List<Msg>

    /**
     * Returns up to 200 of the sender's messages in the session, newest first, inserted at or
     * before the timestamp, whose status contains the given text.
     */
    @Query("Select * from Msg WHERE senderUid =:senderUid AND sessionUid =:sessionUid AND status " +
            "LIKE '%' || :status || '%' AND msgType IN (:msgTypes) AND insertTime<= " +
            ":senderLastMsgTimeStamp ORDER BY insertTime DESC LIMIT 200 ")
    abstract fun getMsgByStatus(
        senderUid: Long,
        sessionUid: Long,
        status: String,
        senderLastMsgTimeStamp: Long,
        msgTypes: List<String>
    ): Array<Msg>

    /**
     * On a key clash the old row is removed and this one written in its place; the returned value
     * is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(msg: Msg): Long

    @Delete
    abstract fun delete(vararg msg: Msg)

    @Transaction
    @Query("delete from Msg where sessionUid = :uid")
    abstract fun deleteMsgWithUser(uid: Long)

    @Update
    abstract fun update(msg: Array<Msg>)

    @Update
    abstract fun update(msg: Msg)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMsgs(msgs: List<Msg>):List<Long>

    /**
     * Removes every message of each listed session in one statement.
     */
    @Transaction
    @Query("delete from Msg where sessionUid in (:uids)")
    abstract fun deleteMsgsByUids(vararg uids: Long)
}
