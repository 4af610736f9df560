/*
 * Room data-access interface for prop_detail_data, where every query is scoped by channelId and
 * some are narrowed further by propId, visibility or usability. Unlike the gift_data queries,
 * visible and usable are matched against '1' and '0', which is how Room stores a Boolean. That
 * means the value written by updateVisibleByPropsId is the one these filters read back.
 * getAllPropVersionList projects only four columns into PropVersionInfo, giving a light
 * per-channel listing of versions.
 */
package com.lorranex.turnover.gift.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entity.PropDetail
import entity.PropVersionInfo

@Dao
interface PropDetailDataDao {

    /**
     * Takes any number of rows in one call, and a key clash replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg datas: PropDetail)

    @Query("SELECT * FROM prop_detail_data WHERE channelId = :channelId ORDER BY idx")
    suspend fun getAllPropList(channelId: Int): List<PropDetail>

    @Query("SELECT * FROM prop_detail_data WHERE channelId = :channelId AND visible = '1' ORDER BY idx")
    suspend fun getVisiblePropList(channelId: Int): List<PropDetail>

    @Query("SELECT * FROM prop_detail_data WHERE channelId = :channelId AND visible = '0' ORDER BY idx")
    suspend fun getInVisiblePropList(channelId: Int): List<PropDetail>

    @Query("SELECT propId, channelId, version, visible FROM prop_detail_data WHERE channelId = :channelId")
    suspend fun getAllPropVersionList(channelId: Int): List<PropVersionInfo>

    /**
     * There is no ORDER BY here, so rows come back in whatever order SQLite picks. Ids not stored
     * for the channel are simply absent from the result.
     */
    @Query("SELECT * FROM prop_detail_data WHERE channelId = :channelId AND propId IN (:propsIds)")
    suspend fun getPropByIds(propsIds: List<Int>, channelId: Int): List<PropDetail>

    @Query("SELECT * FROM prop_detail_data WHERE channelId = :channelId AND propId IN (:propsIds) AND visible = '1' ORDER BY idx")
    suspend fun getVisiblePropByIds(propsIds: List<Int>, channelId: Int): List<PropDetail>

    /**
     * Both flags must be '1'. For example, a prop with visible 1 and usable 0 appears in
     * getVisiblePropByIds but not here.
     */
    @Query("SELECT * FROM prop_detail_data WHERE channelId = :channelId AND propId IN (:propsIds) AND visible = '1' AND usable = '1' ORDER BY idx")
    suspend fun getVisibleAndUsablePropByIds(propsIds: List<Int>,
                                             channelId: Int): List<PropDetail>

    /**
     * Filters only on usable, so invisible but usable props are returned too, in no set order.
     */
    @Query("SELECT * FROM prop_detail_data WHERE channelId = :channelId AND propId IN (:propsIds) AND usable = '1'")
    suspend fun getUsablePropByIds(propsIds: List<Int>, channelId: Int): List<PropDetail>

    /**
     * Returns null when no row matches the channel and id pair.
     */
    @Query("SELECT * FROM prop_detail_data WHERE channelId = :channelId AND propId = :propsId")
    suspend fun getPropById(propsId: Int, channelId: Int): PropDetail?

    @Query("DELETE FROM prop_detail_data WHERE channelId = :channelId")
    suspend fun deletePropByChannelId(channelId: Int)

    /**
     * Changes only the visibility column of the matching row. When no row matches, nothing is
     * changed.
     */
    @Query("UPDATE prop_detail_data SET visible = :visible WHERE channelId = :channelId and propId = :propId")
    suspend fun updateVisibleByPropsId(channelId: Int, propId: Int, visible: Boolean)
}
