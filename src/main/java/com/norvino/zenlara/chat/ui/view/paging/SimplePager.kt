/*
 * Builds a cached paging flow from settings kept in mutable fields. getData reads those fields
 * into a new PagingConfig and Pager on each call, so set them, and scope, before calling it. Pages
 * come from the source that pagingSourceFactory returns; if it returns null, a fallback source
 * loads them through loadData.
 */
package com.norvino.zenlara.chat.ui.view.paging

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

open class SimplePager<K : Any, V : Any> {
    /**
     * Must be set before getData, because cachedIn uses it; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scope: CoroutineScope

    var maxSize: Int = Int.MAX_VALUE

    var loadData: suspend (PagingSource.LoadParams<K>) -> PagingSource.LoadResult<K, V>? = { null }

    var initialLoadSize: Int = 20

    var pageSize: Int = 20

    var initialKey: K? = null

    var prefetchDistance: Int = 1

    var enablePlaceholders: Boolean = false

    var pagingSourceFactory: () -> PagingSource<K, V>? = { null }

    fun getData(): Flow<PagingData<V>> {
        return Pager(
            PagingConfig(
                pageSize = pageSize,
                prefetchDistance = prefetchDistance,
                enablePlaceholders = enablePlaceholders,
                initialLoadSize = initialLoadSize,
                maxSize = maxSize
            ),
            initialKey = initialKey,
            pagingSourceFactory = {
                // Without a custom paging source, pages are loaded through loadData
                pagingSourceFactory() ?: object : PagingSource<K, V>() {
                    override suspend fun load(params: LoadParams<K>): LoadResult<K, V> {
                        // A null result from loadData, which is the default, makes this load
                        // throw, so at least one of the two lambdas must be supplied.
                        return loadData(params)
                            ?: throw IllegalArgumentException("one of pagingSource or loadData must not null")
                    }

                    // A null key makes a refresh load with no key, not near the current scroll
                    // position.
                    override fun getRefreshKey(state: PagingState<K, V>): K? {
                        return null
                    }
                }
            }
        ).flow.cachedIn(scope)
    }

}
