package com.dorvarex.girgir.im.impl

import java.util.concurrent.ConcurrentHashMap

/**
 * The users the signed-in user hides their online status from (a VIP privilege), by uid:
 * status 1 hides, any other status shows.
 */
object InvisibleManager {

    private val myInvisible = ConcurrentHashMap<Long, Boolean>()

    fun isInvisible(uid: Long): Boolean = myInvisible[uid] == true

    /** Sets the status towards targetUid; true when it was set. */
    suspend fun setInvisible(targetUid: Long, status: Int): Boolean {
        if (targetUid == 0L) {
            return false
        }
        if (status == 1) {
            myInvisible[targetUid] = true
        } else {
            myInvisible.remove(targetUid)
        }
        return true
    }
}
