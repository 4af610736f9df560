/*
 * Each call converts its two numbers to Long, puts them as one DigitGroupInfo into a one-item
 * list, and passes that to Svc's subscribe or unsubscribe. A callback that only logs the outcome
 * goes with it. No state is kept here, so repeated joins are all sent and a leave needs no earlier
 * join. Every alias method and typealias below resolves to joinGroup or leaveGroup.
 */
package com.dorvarex.girgir.service.request

import android.util.Log
import model.DigitGroupInfo
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.Svc

/**
 * Joins and leaves the server's broadcast groups (a group type and a group id, e.g. a room's
 * sid) through the service layer; the broadcasts of a joined group are posted on the Sly bus.
 * The callers' other names for joining and leaving all land here.
 */
object BroadcastGroupManager {
    private const val TAG = "BroadcastGroupManager"

    /**
     * A new callback is built per call so the log names its own action and group. Callers learn
     * nothing of success or failure.
     */
    private fun logResult(action: String, type: Long, id: Long) = object : ISubscribeGroupTypeCallback {
        override fun onSuccess(context: String, resultCode: Int) {
            Log.i(TAG, "$action $type/$id done")
        }

        override fun onFail(result: ServiceFailResult, error: Exception?) {
            Log.w(TAG, "$action $type/$id failed: $result")
        }
    }

    fun joinGroup(groupType: Number, groupId: Number) {
        // toLong truncates a fractional Number, so a groupId of 12.9 is sent as 12.
        val type = groupType.toLong()
        val id = groupId.toLong()
        Svc.subscribeBroadcast(arrayListOf(DigitGroupInfo(type, id)), logResult("join", type, id))
    }

    fun leaveGroup(groupType: Number, groupId: Number) {
        val type = groupType.toLong()
        val id = groupId.toLong()
        Svc.unsubscribeBroadcast(arrayListOf(DigitGroupInfo(type, id)), logResult("leave", type, id))
    }

    fun subscribe(groupType: Number, groupId: Number) = joinGroup(groupType, groupId)
    fun unsubscribe(groupType: Number, groupId: Number) = leaveGroup(groupType, groupId)
    fun joinBroadcastGroup(groupType: Number, groupId: Number) = joinGroup(groupType, groupId)
    fun leaveBroadcastGroup(groupType: Number, groupId: Number) = leaveGroup(groupType, groupId)
    /**
     * switchGroup only joins the new group. Any group joined before stays joined until it is left
     * separately.
     */
    fun switchGroup(groupType: Number, groupId: Number) = joinGroup(groupType, groupId)
    fun request(groupType: Number, groupId: Number) = joinGroup(groupType, groupId)
    fun cancelRequest(groupType: Number, groupId: Number) = leaveGroup(groupType, groupId)
    fun sendBroadcastGroupType(groupType: Number, groupId: Number) = joinGroup(groupType, groupId)
}

typealias BroadcastGroupService = BroadcastGroupManager
typealias BroadcastGroupRequester = BroadcastGroupManager
typealias BroadcastGroupRequest = BroadcastGroupManager
typealias BroadcastRequest = BroadcastGroupManager
typealias GroupRequestSender = BroadcastGroupManager
typealias RevenueBroadcastManager = BroadcastGroupManager
