/*
 * Each public call launches a coroutine in viewModelScope that builds a request carrying the
 * group's base request, calls the family_biz_privilege_threshold service through
 * GroupDetailRpcManager, and applies the reply. Fetches write into the two LiveData fields the
 * pages observe; updates check the reply's base result through MemberRpcManager and show a
 * failure's message as a toast. The coroutines are cancelled when the view model is cleared.
 */
package com.norvino.zenlara.setting

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.duowan.voice.family.protocol.svc.FamilySvcPrivilegeThreshold
import com.duowan.voice.family.protocol.svc.FamilySvcPrivilegeThreshold.ThresholdSetting
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.bean.VResult
import com.norvino.zenlara.detail.viewmodel.GroupDetailRpcManager
import com.norvino.zenlara.detail.viewmodel.MemberRpcManager
import kotlinx.coroutines.launch
import tv.athena.util.toast.ToastUtil

/**
 * A group's join settings (family_biz_privilege_threshold): how join requests are taken, and the
 * thresholds a request must meet when they pass by condition.
 */
class GroupSettingViewModel : ViewModel() {

    /**
     * Holds no value until a fetch returns a known mode number.
     */
    private val applyCondition = MutableLiveData<ApplyConditionSetting>()
    private val thresholdSettings = MutableLiveData<List<ThresholdSetting>>()

    /**
     * The LiveData is handed out as is, so pages observe it and can also write it.
     */
    fun getApplyConditionData(): MutableLiveData<ApplyConditionSetting> = applyCondition

    fun getThresholdSettingsData(): MutableLiveData<List<ThresholdSetting>> = thresholdSettings

    fun fetchApplyCondition(groupId: String) {
        viewModelScope.launch {
            val req = FamilySvcPrivilegeThreshold.GetApplyJoinConditionReq.newBuilder()
                .setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).build()
            val resp = GroupDetailRpcManager.call(req, SERVICE, "getApplyJoinCondition",
                FamilySvcPrivilegeThreshold.GetApplyJoinConditionResp::class.java)
            // A null reply reads as 0, and 0 or any unknown number leaves the value unchanged; for
            // example 3 sets CONDITION, 4 sets nothing.
            ApplyConditionSetting.of(resp?.condition ?: 0)?.let { applyCondition.value = it }
        }
    }

    fun fetchThresholdSettings(groupId: String) {
        viewModelScope.launch {
            val req = FamilySvcPrivilegeThreshold.GetThresholdSettingsReq.newBuilder()
                .setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).build()
            val resp = GroupDetailRpcManager.call(req, SERVICE, "getThresholdSettings",
                FamilySvcPrivilegeThreshold.GetThresholdSettingsResp::class.java)
            // Unlike the mode fetch, a null reply here publishes an empty list, clearing what was
            // shown.
            thresholdSettings.value = resp?.settingsList ?: emptyList()
        }
    }

    /** Sets how join requests are taken; onSuccess runs once the server took it. */
    fun updateApplyCondition(groupId: String, condition: ApplyConditionSetting, onSuccess: () -> Unit) {
        viewModelScope.launch {
            val req = FamilySvcPrivilegeThreshold.SetApplyJoinConditionReq.newBuilder()
                .setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).setCondition(condition.value).build()
            val resp = GroupDetailRpcManager.call(req, SERVICE, "setApplyJoinCondition",
                FamilySvcPrivilegeThreshold.SetApplyJoinConditionResp::class.java)
            // onSuccess runs only for a Success result; a failure only shows the toast and leaves
            // the LiveData as it was.
            when (val result = MemberRpcManager.result(resp?.baseResp)) {
                is VResult.Success -> onSuccess()
                is VResult.Failure -> ToastUtil.showToast(result.errorMessage)
            }
        }
    }

    fun updateThresholdSettings(groupId: String, settings: List<ThresholdSetting>) {
        viewModelScope.launch {
            val req = FamilySvcPrivilegeThreshold.SetThresholdSettingsReq.newBuilder()
                .setBaseReq(ZenlaRaSdk.buildBaseReq(groupId)).addAllSettings(settings).build()
            val resp = GroupDetailRpcManager.call(req, SERVICE, "setThresholdSettings",
                FamilySvcPrivilegeThreshold.SetThresholdSettingsResp::class.java)
            // On success the list sent is published as is, so observers see the new thresholds
            // without a second fetch.
            when (val result = MemberRpcManager.result(resp?.baseResp)) {
                is VResult.Success -> thresholdSettings.value = settings
                is VResult.Failure -> ToastUtil.showToast(result.errorMessage)
            }
        }
    }

    companion object {
        /**
         * Service name shared by all four calls; each differs only in function name and message
         * types.
         */
        private const val SERVICE = "family_biz_privilege_threshold"
    }
}
