/*
 * Wraps the dynamic-feed requests behind plain callbacks. Four of them forward to
 * DynamicRepository, and queryDynamicList builds its own RPC to SpfAsyncDynamic. No paging state
 * is kept: each paged call asks for PAGE_SIZE items of the page its caller passes.
 * queryDynamicList turns every error into a null response, so its callback cannot tell failures
 * apart.
 */
package com.dorvarex.girgir.home.dynamic

import auth.IdGenerator
import com.dorvarex.girgir.dynamic.repository.DynamicRepository
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RequestCallback
import com.dorvarex.girgir.service.request.RpcRequest
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetMyDynamicListV2Resp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetNotifyMsgListResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryDynamicListReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryDynamicListResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryOtherDynamicListRespV3

/** The dynamic requests DynamicViewModel makes, page by page; each callback gets null on failure. */
internal val asyncDynamic = AsyncDynamic

internal object AsyncDynamic {

    /**
     * Ten items per page for every paged request; it is a Long because the request's pageSize
     * takes one.
     */
    private const val PAGE_SIZE = 10L

    fun likeDynamic(dynamicId: Long, opeType: Int, callback: (Boolean) -> Unit) =
        DynamicRepository.likeDynamic(dynamicId, opeType, callback)

    fun getNotifyMsgList(callback: (GetNotifyMsgListResp?) -> Unit) =
        DynamicRepository.requestNotifyMsgList(callback)

    fun getMyDynamicList(page: Long, callback: (GetMyDynamicListV2Resp?) -> Unit) =
        DynamicRepository.requestMyDynamicListV2(page, PAGE_SIZE, callback)

    /** [queryUid]: whose dynamics (DynamicViewModel's otherCursor). */
    fun queryOtherDynamicList(page: Long, queryUid: Long, callback: (QueryOtherDynamicListRespV3?) -> Unit) =
        DynamicRepository.queryOtherDynamicListV3(page, queryUid, PAGE_SIZE, callback)

    fun queryDynamicList(page: Long, callback: (QueryDynamicListResp?) -> Unit) {
        val request = RpcRequest().apply {
            functionName = "queryDynamicList"
            serverName = "SpfAsyncDynamic"
            reqParam = QueryDynamicListReq().also {
                it.appid = DynamicRepository.getAppId()
                // The uid is read on each call rather than kept here, so each request carries the
                // uid IdGenerator holds at that moment.
                it.uid = IdGenerator.getUid()
                it.page = page
                it.pageSize = PAGE_SIZE
            }
        }
        // Exactly one of the two methods fires per request; on error the code and reason are
        // dropped and only null reaches the caller.
        GirGirRpcService.request(request, object : RequestCallback<QueryDynamicListResp> {
            override fun onSuccessResponse(response: QueryDynamicListResp) = callback(response)
            override fun onErrorResponse(code: Int, reason: String) = callback(null)
        })
    }
}
