package com.dorvarex.girgir.profile.api

import android.content.Context
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData

/**
 * The current user's follow and block relation to other users, as LiveData per uid, and the
 * operations that change it. The short forms are the names the rooms, gift bar and user cards use.
 */
interface IFollowService {

    /** Whether the current user follows [uid]; with [query] the server is asked once. */
    fun getFollowStatusData(uid: Long, query: Boolean = false): SafeLiveData<Boolean>

    fun getFollowLiveData(uid: Long): SafeLiveData<Boolean> = getFollowStatusData(uid, false)

    /** Whether the current user blocked [uid]; asked from the server the first time. */
    fun getBlockStatusData(uid: Long): SafeLiveData<Boolean>

    /** Follows ([follow] true) or unfollows [uid]; [callback] hears [follow] once accepted, or the failure. */
    fun setFollow(uid: Long, follow: Boolean, callback: IDataCallback<Boolean>? = null)

    /** Blocks ([blocked] true) or unblocks [uid]. */
    fun setBlocked(blocked: Boolean, uid: Long)

    fun followClick(uid: Long, context: Context?, roomId: Long?, follow: Boolean) = setFollow(uid, follow)

    fun followUser(uid: Long, context: Context?, roomId: Long?) = setFollow(uid, true)

    /** The user card's block confirm: blocks with true. */
    fun followUser(blocked: Boolean, uid: Long) = setBlocked(blocked, uid)

    /** The room user card's unblock: false unblocks. */
    fun follow(blocked: Boolean, uid: Long, roomId: Long?) = setBlocked(blocked, uid)

    fun blockUser(uid: Long, context: Context?) = setBlocked(true, uid)

    fun blockClick(uid: Long, context: Context?, roomId: Long?) = setBlocked(true, uid)

    /** Forgets every known relation (another user signed in). */
    fun clearCache()
}
