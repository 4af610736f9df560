/*
 * Wraps the callback-based searchGroup request of the family_biz_square service in a suspending
 * call that resumes once, with the response or with null on failure.
 */
package com.norvino.zenlara.search

import com.duowan.voice.family.protocol.svc.FamilySvcSquare
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.service.ChatServiceCaller
import com.norvino.zenlara.service.ProtoCallback
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 内容搜索接口
 */
object SearchRepository {
    suspend fun doSearch(keyStr: String): FamilySvcSquare.SearchGroupResp? = suspendCancellableCoroutine {
        // The request carries the base request built for the current group plus the raw keyword.
        val req = FamilySvcSquare.SearchGroupReq.newBuilder()
            .setBaseReq(ZenlaRaSdk.buildBaseReqWithCurrentGroup())
            .setKeyword(keyStr).build()

        val callback = ProtoCallback(FamilySvcSquare.SearchGroupResp::class.java).apply {
            onSuccess { response ->
                it.resume(response, null)
            }
            // The error arguments are discarded, so the caller only sees null.
            onFail { _, _ ->
                it.resume(null, null)
            }
        }
        ChatServiceCaller.request(req, "family_biz_square", "searchGroup", null, callback)
    }
}
