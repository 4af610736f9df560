/*
 * Room data-access interface for tab_info_data. Rows are written with insert-or-replace, read back
 * per channelId with no ordering, and deleted one channel at a time.
 */
package com.lorranex.turnover.gift.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entity.TabInfoData

@Dao
interface TabInfoDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg data: TabInfoData)

    @Query("SELECT * FROM tab_info_data WHERE channelId = :channelId")
    suspend fun getTabInfoList(channelId: Int): List<TabInfoData>

    @Query("DELETE FROM tab_info_data WHERE channelId = :channelId")
    suspend fun deleteTabInfoByChannelId(channelId: Int)
}
