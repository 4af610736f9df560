package entity

import androidx.room.Entity

/** A tab of a channel's gift panel: its id and name. */
@Entity(tableName = "tab_info_data", primaryKeys = ["channelId", "tabId"])
data class TabInfoData(
    val channelId: Int,
    val tabId: Int,
    val tabName: String
)
