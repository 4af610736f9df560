/*
 * Room DAO for OnlineNotice rows: inserts that replace on conflict, a list ordered newest time
 * first, an observable count by read state, and batch updates and deletes.
 */
package com.dorvarex.girgir.im.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dorvarex.girgir.im.data.entity.OnlineNotice
import kotlinx.coroutines.flow.Flow

@Dao
abstract class OnlineNoticeDao {
    /**
     * With REPLACE, a notice that conflicts with a stored row overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg onlineNotice: OnlineNotice)

    @Query("SELECT * FROM OnlineNotice ORDER BY time DESC")
    abstract fun getOnlineNoticeList(): List<OnlineNotice>

    /**
     * Counts rows whose isRead equals the argument, so the caller chooses which state is counted.
     * The Flow emits again whenever the table changes.
     */
    @Query("SELECT COUNT(*) FROM OnlineNotice WHERE isRead = :isRead")
    abstract fun getUnreadNoticeCount(isRead: Int): Flow<Int>?

    @Update
    abstract fun updateOnlineNoticeList(list: List<OnlineNotice>)

    @Delete
    abstract fun deleteOnlineNoticeList(list: List<OnlineNotice>)
}
