/*
 * Holds the detail page's state as LiveData fed by GroupDetailRpcManager. setGroupId has to come
 * before init, loadGroup, refresh and onConveneClick, since each uses the stored id, which is
 * empty until then. init gives a first role guess, and refresh replaces it with the role found in
 * the loaded members. A missing answer or a nonzero code leaves the LiveData as it was.
 */
package com.norvino.zenlara.detail.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.role.RoleManager
import com.yy.spf.groupchat.client.ClientChat
import kotlinx.coroutines.launch
import model.MemberItem
import model.toMemberItem

/** A group's detail page: its family info, its members (highest role first) and the signed-in user's role in it. */
class GroupDetailViewModel : ViewModel() {
    val adminStatus = MutableLiveData<Int>()
    val familyInfo = MutableLiveData<FamilySvcAggregation.GetFamilyInfoResp>()
    val memberList = MutableLiveData<List<MemberItem>>()
    val convene = MutableLiveData<Boolean>()
    val editable = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

    private var groupId = ""
    private val members = ArrayList<MemberItem>()

    fun setGroupId(id: String) {
        groupId = id
    }

    fun groupId(): String = groupId

    fun members(): MutableList<MemberItem> = members

    /** The role known before the members load: the cached one when the chat's cache is this group's. */
    fun init() {
        // The cached role is used only when the chat cache holds this same group. For any other
        // group the user starts as a normal member.
        adminStatus.value = if (CurGroupChatDataCachePool.currentChannelId == groupId) RoleManager.currentRole()
        else RoleManager.normalRole()
    }

    fun loadGroup() {
        viewModelScope.launch {
            GroupDetailRpcManager.getFamilyInfo(groupId)?.takeIf { it.baseResp.code == 0 }?.let { familyInfo.value = it }
        }
    }

    fun refresh() {
        setLoading(true)
        viewModelScope.launch {
            val resp = GroupDetailRpcManager.getFamilyMemberList(groupId)
            // Loading is cleared before the answer is checked, so it also stops on failure.
            setLoading(false)
            if (resp == null || resp.baseResp.code != 0) return@launch
            members.clear()
            // Sorted by role value, largest first. sortedByDescending is stable, so members with
            // equal roles keep the server's order.
            members.addAll(resp.familyMemberInfoList.map { toMemberItem(it) }.sortedByDescending { it.roleInfo.role })
            // The same ArrayList is posted each time, so observers hold a list that the next
            // refresh clears and refills.
            memberList.value = members
            // A signed-in user who is not in the list counts as a normal member.
            adminStatus.value = members.find { it.user.uid == ZenlaRaSdk.getUid() }?.roleInfo?.role ?: RoleManager.normalRole()
        }
    }

    fun setEditable(enabled: Boolean) {
        editable.value = enabled
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    fun onConveneClick() {
        viewModelScope.launch {
            if (GroupDetailRpcManager.convene(groupId)?.baseResp?.code == 0) convene.value = true
        }
    }

    /** Applies to join [groupId]: the answer (null when the request failed) and the text to show. */
    suspend fun applyJoin(groupId: String, inviteId: Long): Pair<ClientChat.ApplyJoinGroupResp?, String?> {
        // Any inviteId of zero or below is sent as 0.
        val resp = GroupDetailRpcManager.applyJoin(groupId, if (inviteId > 0) inviteId else 0)
        // A non-empty server message wins. Otherwise code 0 gives the submitted text, and any
        // other code, or no answer, gives the failure text.
        val text = resp?.baseResp?.message?.takeIf { it.isNotEmpty() }
            ?: if (resp?.baseResp?.code == 0) "申请已提交" else "申请失败，请稍后再试"
        return resp to text
    }
}
