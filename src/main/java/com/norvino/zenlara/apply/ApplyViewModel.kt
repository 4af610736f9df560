/*
 * Asks family_biz_aggregation for the current group's join requests and sends the manager's audit
 * of one request, publishing outcomes through LiveData that a page observes. Each request goes
 * through ChatServiceCaller with a ProtoCallback. Results are set with postValue, so the callbacks
 * may run on any thread. A failure sets errorCode and posts null to the matching result.
 */
package com.norvino.zenlara.apply

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.duowan.voice.family.protocol.FamilyCommonEnums
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.service.ChatServiceCaller
import com.norvino.zenlara.service.ProtoCallback

/** The current group's join requests, a page at a time, and the manager's answers to them. */
class ApplyViewModel : ViewModel() {
    val applyListResult = MutableLiveData<FamilySvcAggregation.GetApplyJoinFamilyListResp?>()
    val errorCode = MutableLiveData<Int?>()
    /** An answered request: its new status and the request as listed. */
    val applyChanged = MutableLiveData<Pair<FamilyCommonEnums.ApplyStatus, FamilySvcAggregation.ApplyJoinFamilyInfo>?>()

    fun fetchApplyList(pageNum: Int, pageSize: Int) {
        val req = FamilySvcAggregation.GetApplyJoinFamilyListReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildBaseReqWithCurrentGroup())
            .setPageNum(pageNum).setPageSize(pageSize).build()
        val callback = ProtoCallback(FamilySvcAggregation.GetApplyJoinFamilyListResp::class.java).apply {
            onSuccess {
                // A non-zero server code goes to errorCode, yet the response is still posted
                // afterwards, so observers of applyListResult must check its baseResp themselves.
                if (it.baseResp.code != 0) errorCode.postValue(it.baseResp.code)
                applyListResult.postValue(it)
            }
            onFail { code, _ ->
                errorCode.postValue(code)
                // A transport failure posts null, so the page gets no list for this page.
                applyListResult.postValue(null)
            }
        }
        ChatServiceCaller.request(req, "family_biz_aggregation", "getApplyJoinFamilyList", null, callback)
    }

    /** action 1 agrees, 2 refuses. */
    fun audit(action: Int, info: FamilySvcAggregation.ApplyJoinFamilyInfo) {
        // The applicant is named by the uid of info's user; action is sent as given, without
        // checking that it is 1 or 2.
        val req = FamilySvcAggregation.AuditApplyJoinFamilyReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildBaseReqWithCurrentGroup())
            .setUid(info.userInfo.uid).setAction(action).build()
        val callback = ProtoCallback(FamilySvcAggregation.AuditApplyJoinFamilyResp::class.java).apply {
            onSuccess {
                if (it.baseResp.code != 0) {
                    errorCode.postValue(it.baseResp.code)
                    applyChanged.postValue(null)
                } else {
                    // Only code 0 posts a pair. The pair holds the new status and the caller's own
                    // info object, which an observer can match against its listed rows.
                    applyChanged.postValue(it.auditStatus to info)
                }
            }
            onFail { code, _ ->
                errorCode.postValue(code)
                // On both failure paths, applyChanged gets null after errorCode is set.
                applyChanged.postValue(null)
            }
        }
        ChatServiceCaller.request(req, "family_biz_aggregation", "auditApplyJoinFamily", null, callback)
    }
}
