package com.norvino.zenlara.detail.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation.FamilyMemberInfo
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation.GroupUserInfo
import com.norvino.zenlara.R
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.bean.VResult
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.role.RoleChecker
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.util.toast.ToastUtil

/**
 * The member menu of a group's manager for one member (the current group's cached members): the
 * member's role (sub-owner, elder; at most [subOwnerLimit] and [elderLimit] of them), whether the
 * member may talk, and removing the member. A change done by the server updates the cache and the
 * statuses.
 */
class MemberManagerViewModel : ViewModel() {

    private val chatStatus = MutableLiveData<Boolean>()
    private val subOwnerStatus = MutableLiveData<Boolean>()
    private val elderStatus = MutableLiveData<Boolean>()
    private val jobs = ArrayList<Job>()

    /** Whether the member may not talk. */
    fun chatStatus(): MutableLiveData<Boolean>? = chatStatus

    fun subOwnerStatus(): MutableLiveData<Boolean>? = subOwnerStatus

    fun elderStatus(): MutableLiveData<Boolean>? = elderStatus

    /** Drops the statuses of the member shown before. */
    fun reset() {
        release()
        chatStatus.value = false
    }

    fun subOwnerCount(): Int = CurGroupChatDataCachePool.getUsers().count { RoleChecker.isSubOwner(roleOf(it)) }

    fun elderCount(): Int = CurGroupChatDataCachePool.getUsers().count { RoleChecker.isElder(roleOf(it)) }

    fun subOwnerLimit(): Int = SUB_OWNER_LIMIT

    fun elderLimit(): Int = ELDER_LIMIT

    /** The signed-in user's nickname among the group's members. */
    fun myName(): String = CurGroupChatDataCachePool.getUsers()
        .find { it.userInfo.uid == ZenlaRaSdk.getUid() }?.userInfo?.nickname ?: ""

    /** The statuses of uid: its role from the cache, and whether it may talk from the server. */
    fun load(uid: Long) {
        val role = CurGroupChatDataCachePool.getUsers().find { it.userInfo.uid == uid }?.let { roleOf(it) }
        subOwnerStatus.value = role != null && RoleChecker.isSubOwner(role)
        elderStatus.value = role != null && RoleChecker.isElder(role)
        launch { chatStatus.value = MemberRpcManager.getDisableUserChatStatus(ZenlaRaSdk.getCurrentGroupId(), uid) }
    }

    fun changeRole(uid: Long, roleId: Int) = launch {
        when (val result = MemberRpcManager.setRole(ZenlaRaSdk.getCurrentGroupId(), uid, roleId)) {
            is VResult.Success -> {
                updateCachedRole(uid, roleId)
                subOwnerStatus.value = RoleChecker.isSubOwner(roleId)
                elderStatus.value = RoleChecker.isElder(roleId)
            }
            is VResult.Failure -> ToastUtil.showToast(result.errorMessage)
        }
    }

    /** Forbids uid to talk, or allows it again. */
    fun toggleChat(uid: Long) = launch {
        val disable = chatStatus.value != true
        when (val result = MemberRpcManager.disableUserChat(ZenlaRaSdk.getCurrentGroupId(), uid, disable)) {
            is VResult.Success -> chatStatus.value = disable
            is VResult.Failure -> ToastUtil.showToast(result.errorMessage)
        }
    }

    fun removeMember(uid: Long, context: Context) = launch {
        when (val result = MemberRpcManager.removeMember(ZenlaRaSdk.getCurrentGroupId(), uid)) {
            is VResult.Success -> {
                val users = CurGroupChatDataCachePool.getUsers()
                users.removeAll { it.userInfo.uid == uid }
                ToastUtil.showToast(context.getString(R.string.groupchat_operate_success))
            }
            is VResult.Failure -> ToastUtil.showToast(result.errorMessage)
        }
    }

    /** Stops the requests still under way. */
    fun release() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    private fun launch(block: suspend () -> Unit) {
        jobs.add(viewModelScope.launch { block() })
    }

    private fun roleOf(member: FamilyMemberInfo): Int = member.groupUserInfo?.roleId ?: 0

    private fun updateCachedRole(uid: Long, roleId: Int) {
        val users = CurGroupChatDataCachePool.getUsers()
        val index = users.indexOfFirst { it.userInfo.uid == uid }
        if (index < 0) return
        val member = users[index]
        val groupUser = (member.groupUserInfo ?: GroupUserInfo.getDefaultInstance()).toBuilder().setRoleId(roleId).build()
        users[index] = member.toBuilder().setGroupUserInfo(groupUser).build()
    }

    companion object {
        const val SUB_OWNER_LIMIT = 2
        const val ELDER_LIMIT = 10
    }
}
