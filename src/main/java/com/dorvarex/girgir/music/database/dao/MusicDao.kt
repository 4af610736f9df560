/*
 * Room access to the music table: all rows, oldest added first; a bulk insert that overwrites rows
 * with the same musicId; and deletion by id.
 */
package com.dorvarex.girgir.music.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorvarex.girgir.music.database.entity.MusicEntity

@Dao
interface MusicDao {
    @Query("SELECT * FROM music ORDER BY addTimestamp ASC")
    fun getAll(): List<MusicEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<MusicEntity>)

    @Query("DELETE FROM music WHERE musicId = :musicId")
    fun delete(musicId: String)
}
