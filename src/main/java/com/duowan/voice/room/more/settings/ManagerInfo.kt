package com.duowan.voice.room.more.settings

/** A row of the room's manager list: the user and their role ids (150/200 manager, 255 owner). */
data class ManagerInfo(
    val uid: Long,
    val roleIds: IntArray,
    val nickName: String,
    val logoUrl: String
) {
    /** The role ids under the name the managers dialog reads them. */
    val abilities: IntArray get() = roleIds
}
