/*
 * Feeds DynamicPageLoader the page request for one other user's dynamics. From each answer it
 * reads the result code, the total page count and the dynamics.
 */
package com.dorvarex.girgir.dynamic.repository.pagingsource

import com.dorvarex.girgir.service.request.RpcRequest
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryOtherDynamicListReqV3
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryOtherDynamicListRespV3

/** Another user's dynamics, page by page (SpfAsyncDynamic queryOtherDynamicListV3). */
class DynamicOrtherListPagingSource(private val queryUid: Long) : DynamicPageLoader<QueryOtherDynamicListRespV3>() {

    override val tag = "DynamicOrtherListPagingSource"

    override fun request(page: Long, pageSize: Long) = RpcRequest().apply {
        functionName = "queryOtherDynamicListV3"
        serverName = "SpfAsyncDynamic"
        reqParam = QueryOtherDynamicListReqV3().also {
            // queryUid is fixed at construction, so listing a different user takes a new source.
            it.queryUid = queryUid
            it.page = page
            it.pageSize = pageSize
        }
    }

    override fun newResponse() = QueryOtherDynamicListRespV3()

    override fun code(resp: QueryOtherDynamicListRespV3) = resp.resCode

    override fun read(resp: QueryOtherDynamicListRespV3) = resp.totalPage to resp.dynamicShowInfo
}
