/*
 * Room data-access interface for the gift_data table, where every read and the delete are scoped
 * to one channelId. Rows go in through insertAll and come back ordered by idx, except from the id
 * lookups. The visible filters compare the column against the text values 'true' and 'false'.
 */
package com.lorranex.turnover.gift.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entity.GiftData

@Dao
interface GiftDataDao {

    /**
     * A row whose key clashes with a stored row replaces it, so the insert overwrites that row
     * rather than aborting the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(giftDatas: Array<GiftData>)

    @Query("SELECT * FROM gift_data WHERE channelId = :channelId ORDER BY idx")
    suspend fun getAllPropList(channelId: Int): List<GiftData>?

    @Query("SELECT * FROM gift_data WHERE channelId = :channelId AND visible = 'true' ORDER BY idx")
    suspend fun getVisiblePropList(channelId: Int): List<GiftData>?

    @Query("SELECT * FROM gift_data WHERE channelId = :channelId AND visible = 'false' ORDER BY idx")
    suspend fun getInVisiblePropList(channelId: Int): List<GiftData>?

    @Query("SELECT * FROM gift_data WHERE channelId = :channelId AND propId IN (:propsIds)")
    suspend fun getPropByIds(propsIds: List<Int>, channelId: Int): List<GiftData>?

    @Query("SELECT * FROM gift_data WHERE channelId = :channelId AND propId = :propsId")
    suspend fun getPropById(propsId: Int, channelId: Int): GiftData?

    @Query("DELETE FROM gift_data WHERE channelId = :channelId")
    suspend fun deletePropByChannelId(channelId: Int)

}
