package com.dorvarex.girgir.im.util

import com.girgir.proto.relation.nano.Guard

/**
 * The guard relation of the chat that is open (set when the chat's guard query answers), as the
 * chat's statistics report it.
 */
object GuardUtil {

    @Volatile
    var relation: Guard.QueryGuardRelationResp? = null

    /** The relation query carries no guard type: "0" (none known). */
    fun getGuardType(): String = "0"

    /** The relation query carries no guard level: "0" (none known). */
    fun getGuardLevel(): String = "0"
}
