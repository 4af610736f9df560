package com.dorvarex.girgir.music.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A row of the play list kept on the device. */
@Entity(tableName = "music")
data class MusicEntity(
    @PrimaryKey val musicId: String,
    val fileName: String,
    val musicName: String,
    val musicSinger: String,
    val path: String,
    val size: Long,
    val addTimestamp: Long,
    val source: Int,
    val url: String,
    val uploadNick: String
)
