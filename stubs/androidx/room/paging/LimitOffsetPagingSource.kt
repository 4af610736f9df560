// Stand-in for androidx.room:room-paging (not served here), which Room's processor needs for DAO
// methods that return a PagingSource: pages the DAO's query with LIMIT/OFFSET and invalidates
// itself when one of its tables changes.
package androidx.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

abstract class LimitOffsetPagingSource<Value : Any>(
    private val sourceQuery: RoomSQLiteQuery,
    private val db: RoomDatabase,
    vararg tables: String
) : PagingSource<Int, Value>() {

    private val observing = AtomicBoolean(false)

    private val observer = object : InvalidationTracker.Observer(tables) {
        override fun onInvalidated(tables: Set<String>) {
            invalidate()
        }
    }

    protected abstract fun convertRows(cursor: Cursor): List<Value>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> =
        withContext(db.queryExecutor.asCoroutineDispatcher()) {
            if (observing.compareAndSet(false, true)) {
                db.invalidationTracker.addWeakObserver(observer)
            }
            // Every load here reads loadSize rows forward from the key. Room's own source reads a
            // prepend as the rows just before the key, and it pulls a refresh key that lies past
            // the end back to the last page.
            val offset = params.key ?: 0
            val limit = params.loadSize
            val total = count()
            val pageQuery = RoomSQLiteQuery.acquire(
                "SELECT * FROM ( ${sourceQuery.sql} ) LIMIT $limit OFFSET $offset",
                sourceQuery.argCount
            )
            pageQuery.copyArgumentsFrom(sourceQuery)
            val rows = try {
                db.query(pageQuery).use { convertRows(it) }
            } finally {
                pageQuery.release()
            }
            val next = offset + rows.size
            LoadResult.Page(
                data = rows,
                prevKey = if (offset > 0) maxOf(0, offset - limit) else null,
                nextKey = if (next < total) next else null,
                itemsBefore = offset,
                itemsAfter = maxOf(0, total - next)
            )
        }

    private fun count(): Int {
        val countQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ( ${sourceQuery.sql} )", sourceQuery.argCount)
        countQuery.copyArgumentsFrom(sourceQuery)
        return try {
            db.query(countQuery).use { if (it.moveToFirst()) it.getInt(0) else 0 }
        } finally {
            countQuery.release()
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Value>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }
}
