/*
 * Wraps one row of the managers list: the integer type selects the row's layout and info carries
 * its data, and equality and hashing both use info and type together.
 */
package com.duowan.voice.room.more.settings

import com.chad.library.adapter.base.entity.MultiItemEntity

class ManagersItem(val info: Any?, private val type: Int) : MultiItemEntity {

    override fun getItemType(): Int = type

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ManagersItem

        if (info != other.info) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // A null info hashes as 0, so null info with type 2 gives 31*0+2 = 2.
        var result = info?.hashCode() ?: 0
        result = 31 * result + type
        return result
    }
}
