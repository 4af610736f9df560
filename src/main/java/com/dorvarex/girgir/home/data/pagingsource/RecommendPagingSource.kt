/*
 * Loads recommended users for Paging, one page per load. The key is the page number, starting at 1
 * when Paging gives none. Each load turns HomeRepository's callback into a suspend call and wraps
 * every user as a FavorUserItem. Loading only moves forward: there is no previous key and no
 * refresh key.
 */
package com.dorvarex.girgir.home.data.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.feed.BaseListItem
import app.feed.FavorUserItem
import com.dorvarex.girgir.home.data.source.HomeRepository
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.girgir.proto.nano.GirgirUser
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The recommended users page by page (HomeRepository.getRecommendUserList, from page 1); an empty
 * page ends the list, a failed one is an error.
 */
class RecommendPagingSource(val scope: CoroutineScope) : PagingSource<Int, BaseListItem>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, BaseListItem> {
        val page = params.key ?: 1
        // Success resumes with the list and failure with null. The isActive check skips resuming a
        // load that was cancelled or already resumed.
        val users = suspendCancellableCoroutine<List<GirgirUser.RecommendUserInfo>?> { cont ->
            HomeRepository.getRecommendUserList(page, emptyMap(), object : IDataCallback<List<GirgirUser.RecommendUserInfo>> {
                override fun onDataLoaded(data: List<GirgirUser.RecommendUserInfo>) {
                    if (cont.isActive) cont.resume(data)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    if (cont.isActive) cont.resume(null)
                }
            })
        } ?: return LoadResult.Error(IllegalStateException("getRecommendUsers failed"))
        val items = users.map { FavorUserItem(it) }
        // The next key is page + 1 only while pages come back non-empty. For example, page 3 with
        // 20 users gives key 4, while an empty page gives null and ends the list.
        return LoadResult.Page(items, null, if (items.isEmpty()) null else page + 1)
    }

    /**
     * Returning null makes a refresh load with no key, so it starts again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, BaseListItem>): Int? = null
}
