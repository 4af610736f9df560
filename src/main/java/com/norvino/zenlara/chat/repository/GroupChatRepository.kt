package com.norvino.zenlara.chat.repository

import com.duowan.voice.family.protocol.svc.FamilySvcAggregation.FamilyMemberInfo
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.detail.viewmodel.GroupDetailRpcManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** The current group's requests for the group chat's pages, answered on the main thread. */
object GroupChatRepository {

    private val scope = MainScope()

    /** The current group's members (family_biz_aggregation getFamilyMemberList); empty when it fails. */
    fun getFamilyMemberList(callback: (List<FamilyMemberInfo>) -> Unit) {
        scope.launch {
            val groupId = ZenlaRaSdk.getCurrentGroupId() ?: ""
            callback(GroupDetailRpcManager.getFamilyMemberList(groupId)?.familyMemberInfoList ?: emptyList())
        }
    }
}
