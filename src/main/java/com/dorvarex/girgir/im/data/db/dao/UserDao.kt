/*
 * Room DAO for cached User rows: inserts that replace on conflict, deletes by entity or by uid, a
 * single lookup, a row count, and the rows whose nickname is empty.
 */
package com.dorvarex.girgir.im.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorvarex.girgir.im.data.entity.User

@Dao
abstract class UserDao {
    /**
     * Returns the Room row id of each inserted user, in argument order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg user: User): List<Long>

    @Delete
    abstract fun delete(vararg user: User)

    @Query("delete from User where uid in (:uids)")
    abstract fun deleteUsersByUids(vararg uids: Long)

    /** Users whose profile has not been fetched yet (no nickname). */
    @Query("SELECT * FROM User WHERE nickname = ''")
    abstract fun getEmptyUsers(): List<User>

    /**
     * Null when no row has this uid.
     */
    @Query("SELECT * FROM User WHERE uid = :uid")
    abstract fun getUser(uid: Long): User?

    @Query("SELECT COUNT(uid) FROM User")
    abstract fun getAllUserCount(): Long
}
