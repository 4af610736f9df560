/*
 * Builds the square list's page request and reads the result code, total page count and dynamics
 * from each answer. DynamicPageLoader does the loading and the page keys.
 */
package com.dorvarex.girgir.dynamic.repository.pagingsource

import auth.IdGenerator
import com.dorvarex.girgir.dynamic.repository.DynamicRepository
import com.dorvarex.girgir.service.request.RpcRequest
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryDynamicListReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryDynamicListResp
import kotlinx.coroutines.CoroutineScope

/** The square: everyone's dynamics, page by page (SpfAsyncDynamic queryDynamicList). */
class DynamicListPagingSource(private val scope: CoroutineScope) : DynamicPageLoader<QueryDynamicListResp>() {

    override val tag = "DynamicListPagingSource"

    override fun request(page: Long, pageSize: Long) = RpcRequest().apply {
        functionName = "queryDynamicList"
        serverName = "SpfAsyncDynamic"
        reqParam = QueryDynamicListReq().also {
            it.appid = DynamicRepository.getAppId()
            // Unlike the other list requests, this one sends the app id and the signed-in uid
            // along with the page number and size.
            it.uid = IdGenerator.getUid()
            it.page = page
            it.pageSize = pageSize
        }
    }

    override fun newResponse() = QueryDynamicListResp()

    override fun code(resp: QueryDynamicListResp) = resp.resCode

    /**
     * The total page count is paired with the dynamics; the loader gives no next key once the page
     * reaches that count.
     */
    override fun read(resp: QueryDynamicListResp) = resp.totalPage to resp.dynamicShowInfo
}
