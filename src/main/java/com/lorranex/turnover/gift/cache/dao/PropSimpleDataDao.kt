/*
 * Room data-access interface for prop_simple_data offering only insert-or-replace, an idx-ordered
 * read of one channel's rows, and a delete that clears a single channel.
 */
package com.lorranex.turnover.gift.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entity.PropSimple

@Dao
interface PropSimpleDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg data: PropSimple)

    @Query("SELECT * FROM prop_simple_data WHERE channelId = :channelId ORDER BY idx")
    suspend fun getAllPropList(channelId: Int): List<PropSimple>

    @Query("DELETE FROM prop_simple_data WHERE channelId = :channelId")
    suspend fun deletePropByChannelId(channelId: Int)

}
