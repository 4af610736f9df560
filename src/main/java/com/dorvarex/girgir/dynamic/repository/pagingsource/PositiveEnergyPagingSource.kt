/*
 * Loads the banners for one fixed position from girgirLivePlay's getBannerList. They come back as
 * a single page with neither a previous nor a next key, so the list never pages further.
 */
package com.dorvarex.girgir.dynamic.repository.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.feed.BannerItem
import com.dorvarex.girgir.service.request.RequestHelper
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.nano.GirgirLiveplay
import log.LogUtil

/** The positive-energy page: the server's banners of that page, in one page. */
class PositiveEnergyPagingSource : PagingSource<Int, BannerItem>() {

    companion object {
        private const val TAG = "PositiveEnergyPagingSource"
        /** The banner position of the dynamic tab's positive-energy page. */
        const val BANNER_POSITION = 4
    }

    /**
     * No refresh key, so a refresh always runs this one load again.
     */
    override fun getRefreshKey(state: PagingState<Int, BannerItem>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, BannerItem> {
        val request = RpcRequest().apply {
            functionName = "getBannerList"
            serverName = "girgirLivePlay"
            reqParam = GirgirLiveplay.GetBannerListReq().also { it.position = BANNER_POSITION }
        }
        val result = RequestHelper.request(
            request,
            { GirgirLiveplay.GetBannerListResp() },
            { 0 },
            { null }
        )
        val resp = result.getOrNull() ?: run {
            LogUtil.info(TAG, "getBannerList failed: $result")
            return LoadResult.Error(IllegalStateException("getBannerList failed"))
        }
        val banners = resp.banners.orEmpty().toList()
        // All banners are packed into one BannerItem row. With no banners the page has no rows at
        // all rather than an empty row.
        return LoadResult.Page(if (banners.isEmpty()) emptyList() else listOf(BannerItem(banners)), null, null)
    }
}
