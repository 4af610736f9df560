package com.norvino.zenlara.detail.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.bean.VResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The group edit page: the group's info (with the edits still under review as its pending values)
 * and the edits sent. A load request ([setLoading] true) fetches the info again.
 */
class GroupEditViewModel : ViewModel() {

    val groupInfo = MutableLiveData<FamilySvcAggregation.FamilyGroupInfo>()

    /** Whether the group's info is being fetched. */
    val loading = MutableLiveData<Boolean>()

    private var groupId = ""
    private var loadJob: Job? = null

    fun loadGroup(groupId: String) {
        this.groupId = groupId
        setLoading(true)
    }

    fun setLoading(loading: Boolean) {
        this.loading.value = loading
        if (!loading || loadJob?.isActive == true) return
        loadJob = viewModelScope.launch {
            GroupDetailRpcManager.getFamilyInfo(groupId)?.familyInfo?.groupInfo?.let { groupInfo.value = it }
            this@GroupEditViewModel.loading.value = false
        }
    }

    /** Sends the edits (an empty field is left as it is). */
    suspend fun submit(name: String, logoUrl: String, intro: String): VResult {
        val req = FamilySvcAggregation.UpdateFamilyInfoReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).setName(name).setLogoUrl(logoUrl).setIntro(intro).build()
        val resp = GroupDetailRpcManager.call(req, "family_biz_aggregation", "updateFamilyInfo",
            FamilySvcAggregation.UpdateFamilyInfoResp::class.java)
        return MemberRpcManager.result(resp?.baseResp)
    }
}
