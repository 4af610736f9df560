/*
 * Feeds DynamicPageLoader the page request for the signed-in user's own dynamics. From each answer
 * it reads the result code, the total page count and the dynamics.
 */
package com.dorvarex.girgir.dynamic.repository.pagingsource

import com.dorvarex.girgir.service.request.RpcRequest
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetMyDynamicListV2Req
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetMyDynamicListV2Resp

/** The signed-in user's own dynamics, page by page (SpfAsyncDynamic getMyDynamicListV2). */
class DynamicMyListPagingSource : DynamicPageLoader<GetMyDynamicListV2Resp>() {

    override val tag = "DynamicMyListPagingSource"

    override fun request(page: Long, pageSize: Long) = RpcRequest().apply {
        functionName = "getMyDynamicListV2"
        serverName = "SpfAsyncDynamic"
        // Only the page number and size are set on the request; no uid or app id goes in.
        reqParam = GetMyDynamicListV2Req().also {
            it.page = page
            it.pageSize = pageSize
        }
    }

    override fun newResponse() = GetMyDynamicListV2Resp()

    override fun code(resp: GetMyDynamicListV2Resp) = resp.resCode

    override fun read(resp: GetMyDynamicListV2Resp) = resp.totalPage to resp.dynamicShowInfo
}
