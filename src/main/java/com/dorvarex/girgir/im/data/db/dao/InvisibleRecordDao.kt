/*
 * Room DAO for InvisibleRecord rows. It looks records up by one relativeUid, by a list of them, or
 * by either of two invisibility flags, and deletes records by uid.
 */
package com.dorvarex.girgir.im.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorvarex.girgir.im.data.entity.InvisibleRecord

@Dao
abstract class InvisibleRecordDao {
    /**
     * With REPLACE, inserting a record that conflicts with a stored row overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg records: InvisibleRecord)

    @Query("SELECT * FROM InvisibleRecord WHERE relativeUid = :relativeUid")
    abstract fun getInvisibleRelation(relativeUid: Long): InvisibleRecord?

    @Query("SELECT * FROM InvisibleRecord WHERE relativeUid in (:relativeUids)")
    abstract fun getInvisibleRelations(relativeUids: List<Long>): List<InvisibleRecord>

    /**
     * The flags are compared with 1, which matches how Room stores Boolean columns as 0 or 1.
     */
    @Query("SELECT * FROM InvisibleRecord WHERE isInvisible2Me = 1")
    abstract fun getInvisible2MeUids(): List<InvisibleRecord>

    @Query("SELECT * FROM InvisibleRecord WHERE isMyInvisible = 1")
    abstract fun getMyInvisibleUids(): List<InvisibleRecord>

    /**
     * An empty uids argument gives an empty IN list, which matches no rows, so nothing is deleted.
     */
    @Query("delete from InvisibleRecord where relativeUid in (:uids)")
    abstract fun deleteInvisibleRecordByUids(vararg uids: Long)
}
