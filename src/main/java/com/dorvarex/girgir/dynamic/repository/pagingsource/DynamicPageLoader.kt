package com.dorvarex.girgir.dynamic.repository.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.service.request.RequestHelper
import com.dorvarex.girgir.service.request.RpcRequest
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DynamicShowInfo
import log.LogUtil

/**
 * A dynamic list paged by page number (1, 2, …): [request] builds a page's request, [read] takes
 * the total page count and the page's dynamics from its answer. A failed request ends in an error
 * the list can retry.
 */
abstract class DynamicPageLoader<R : MessageNano> : PagingSource<Int, DifferData>() {

    protected abstract val tag: String

    protected abstract fun request(page: Long, pageSize: Long): RpcRequest<*>

    protected abstract fun newResponse(): R

    /** An answer's result code; 0 is a success. */
    protected abstract fun code(resp: R): Int

    /** The total page count and the dynamics of one answer. */
    protected abstract fun read(resp: R): Pair<Long, Array<DynamicShowInfo>?>

    override fun getRefreshKey(state: PagingState<Int, DifferData>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, DifferData> {
        val page = params.key ?: 1
        val result = RequestHelper.request(
            request(page.toLong(), params.loadSize.toLong()),
            { newResponse() },
            { code(it) },
            { null }
        )
        val resp = result.getOrNull() ?: run {
            LogUtil.info(tag, "page $page failed: $result")
            return LoadResult.Error(IllegalStateException("$tag page $page failed"))
        }
        val (totalPage, list) = read(resp)
        val items = list.orEmpty().map { DynamicItem(it) }
        LogUtil.info(tag, "page $page of $totalPage: ${items.size} dynamics")
        return LoadResult.Page(
            data = items,
            prevKey = if (page > 1) page - 1 else null,
            nextKey = if (page < totalPage && items.isNotEmpty()) page + 1 else null
        )
    }
}
