package entity

import androidx.room.Entity

/** A gift (prop) of a channel's gift list as the list answer gives it: id, version, visibility, place. */
@Entity(tableName = "prop_simple_data", primaryKeys = ["propId", "channelId"])
data class PropSimple(
    val propId: Int,
    val channelId: Int,
    val version: Int,
    val visible: Boolean,
    val idx: Int
)
