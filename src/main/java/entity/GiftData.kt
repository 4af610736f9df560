package entity

import androidx.room.Entity

/** A cached gift of a channel's gift list, kept in the order (idx) the list gives. */
@Entity(tableName = "gift_data", primaryKeys = ["propId", "channelId"])
data class GiftData(
    val propId: Int,
    val channelId: Int,
    val visible: String,
    val idx: Int,
    val data: String
)
