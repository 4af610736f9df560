/*
 * Holds the list shown by a RecyclerView adapter and moves it to a new list, diffing on a
 * background executor and applying the result on the main thread. submitList bumps a generation
 * counter and takes fast paths for a null list or an empty current list. Otherwise it hands the
 * diff to the RefreshPolicy, and both the policy block and the main-thread result check the
 * generation, so only the newest submission is latched. items tracks the latest submitted list at
 * once, while readOnlyList changes only when a diff is applied; appendList and prependList build
 * on items.
 */
package net.fennerel.lib

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import androidx.annotation.UiThread
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import java.util.Collections
import java.util.concurrent.Executor
import net.fennerel.lib.policy.RefreshPolicy

internal class MultipleAsyncListDiffer<T>(
        private val updateCallback: ListUpdateCallback,
        private val config: AsyncDifferConfig<T>,
        private val policy: RefreshPolicy
) {

    /**
     * Fallback executor that posts work to the main looper, used when the config supplies no
     * main-thread executor.
     */
    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    constructor(adapter: MultipleViewTypeAdapter, callback: DiffUtil.ItemCallback<T>, policy: RefreshPolicy) :
            this(AdapterListUpdateCallback(adapter), AsyncDifferConfig.Builder(callback).build(), policy)

    /**
     * Incremented by every submitList call; work carrying an older value is discarded.
     */
    private var generation: Int = 0
    private var items: List<T> = emptyList()
    private val mainThreadExecutor: Executor = config.mainThreadExecutor ?: defaultExecutor
    private var readOnlyList: List<T> = emptyList()

    @Suppress("unused")
    @get:Suppress("unused")
    val currentList: List<T>
        get() = readOnlyList

    private fun latchList(
            newList: List<T>,
            diffResult: DiffUtil.DiffResult,
            callback: (() -> Unit)?
    ) {
        logger.debug("latchList")
        // Copied before dispatching, so the adapter already sees the new list when the insert,
        // remove and change callbacks fire.
        readOnlyList = Collections.unmodifiableList(
                newList.toList()
        )
        diffResult.dispatchUpdatesTo(updateCallback)
        callback?.invoke()
    }

    private fun diffList(newList: List<T>, callback: (() -> Unit)?, runGeneration: Int) {
        // Captured before the background task starts, so the diff compares against a fixed
        // snapshot even if readOnlyList is replaced meanwhile.
        val oldList = readOnlyList
        config.backgroundThreadExecutor.execute {

            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return oldList.size
                }

                override fun getNewListSize(): Int {
                    return newList.size
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    // Two nulls match, but a null never matches a non-null, so the contents and
                    // payload checks below are not reached for a mixed pair.
                    return if (oldItem != null && newItem != null) {
                        config.diffCallback.areItemsTheSame(oldItem, newItem)
                    } else oldItem == null && newItem == null
                }

                @SuppressLint("DiffUtilEquals")
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    return if (oldItem != null && newItem != null) {
                        config.diffCallback.areContentsTheSame(oldItem, newItem)
                    } else if (oldItem == null && newItem == null) {
                        true
                    } else {
                        throw AssertionError()
                    }
                }

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    return if (oldItem != null && newItem != null) {
                        config.diffCallback.getChangePayload(oldItem, newItem)
                    } else {
                        throw AssertionError()
                    }
                }
            })

            mainThreadExecutor.execute {
                // Example: submit A (generation 5), then B (generation 6) before A's diff ends;
                // A's result arrives with runGeneration 5 and is dropped, leaving B to latch.
                if (generation == runGeneration) {
                    latchList(newList, result, callback)
                } else {
                    logger.debug("Drop latchList when runGeneration is changed")
                }
            }
        }
    }

    private fun insertList(list: List<T>, index: Int, callback: (() -> Unit)?) {
        logger.info("append list at position:$index : $list")
        var i = index
        // Inserts into a copy of items, the latest submitted list, so consecutive appends stack
        // even before earlier diffs are applied.
        val newItems = items.toMutableList()
        list.forEach {
            newItems.add(i, it)
            i++
        }
        submitList(newItems, callback)
    }

    @UiThread
    fun submitList(
        newList: List<T>?,
        callback: (() -> Unit)?
    ) {
        // Incremented before any early return, so even resubmitting the shown list invalidates a
        // diff still in flight.
        val runGeneration = ++generation

        // fast simple first
        if (newList === readOnlyList) {
            return
        }
        if (newList == null) {
            val countRemoved = items.size
            items = emptyList()
            // notify last, after list is updated
            readOnlyList = Collections.unmodifiableList(emptyList())
            updateCallback.onRemoved(0, countRemoved)
            callback?.invoke()
            return
        }
        // With nothing shown there is nothing to diff, so the whole list is reported as one
        // insertion.
        if (readOnlyList.isEmpty()) {
            // fast simple first
            items = newList
            readOnlyList = Collections.unmodifiableList(
                    newList.toList()
            )
            updateCallback.onInserted(0, newList.size)
            callback?.invoke()
            return
        }

        // items changes now; readOnlyList changes only when the diff is latched.
        items = newList
        policy.verify {
            // If another submitList ran before the policy invokes this block, the stale diff is
            // skipped.
            if (generation == runGeneration) {
                diffList(newList, callback, runGeneration)
            } else {
                logger.debug("Drop diffList when runGeneration is changed")
            }
        }
    }

    fun appendList(list: List<T>, callback: (() -> Unit)?) {
        // Example: with 3 submitted items, a list of 2 is placed at positions 3 and 4.
        insertList(list, items.size, callback)
    }

    fun prependList(list: List<T>, callback: (() -> Unit)?) {
        insertList(list, 0, callback)
    }

    companion object {
        private val defaultExecutor: Executor = MainThreadExecutor()
    }
}
