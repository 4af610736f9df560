/*
 * Keeps the confession-gift messages that a scroll bar pulls one at a time. loadMessages fetches
 * the messages, keeps those dataFilter accepts (all when it is null), converts them with the robot
 * lists, then swaps the list and resets the cursor under this object's lock. getNextData cycles
 * through that list. hasData is posted after each load or clear, so observers hear the result on
 * the main thread.
 */
package com.dorvarex.girgir.home.page.home

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar
import com.dorvarex.girgir.home.api.ConfessionGiftDataFilter
import com.dorvarex.girgir.home.data.source.HomeRepository
import log.LogUtil

/**
 * The confession-gift messages the home notice bar rolls: loaded from girgirNotice, passed through
 * [dataFilter], handed out one by one in a loop. Observers hear whether there is anything to roll.
 */
class ConfessionGiftManager : ConfessionGiftScrollBar.Companion.DataSupplier {

    companion object {
        private const val TAG = "ConfessionGiftManager"
        /**
         * Passed to convertList as its loop count.
         */
        private const val LOOP_COUNT = 1
    }

    var dataFilter: ConfessionGiftDataFilter? = null

    private val messages = mutableListOf<ConfessionGiftScrollBar.Companion.UIData>()
    private var next = 0
    private val hasData = MutableLiveData<Boolean>()

    fun addObserver(owner: LifecycleOwner, observer: Observer<Boolean>) {
        hasData.observe(owner, observer)
    }

    @Synchronized
    fun clear() {
        messages.clear()
        next = 0
        hasData.postValue(false)
    }

    suspend fun loadMessages() {
        // A failed or null response returns here, leaving the current messages and hasData as they
        // were.
        val resp = HomeRepository.queryConfessionGiftMessages()?.getOrNull() ?: return
        // Read once, so the whole batch is judged by the same filter even if it is replaced while
        // filtering runs.
        val filter = dataFilter
        val kept = resp.messages.filter { filter?.accept(it) ?: true }.toMutableList()
        val converted = ConfessionGiftScrollBar.Companion.UIData.convertList(
            kept, LOOP_COUNT, resp.femaleRobotList.toMutableList(), resp.maleRobotList.toMutableList()
        )
        LogUtil.info(TAG, "loaded ${converted.size} of ${resp.messages.size}")
        synchronized(this) {
            messages.clear()
            messages.addAll(converted)
            next = 0
        }
        hasData.postValue(converted.isNotEmpty())
    }

    @Synchronized
    override fun getNextData(): ConfessionGiftScrollBar.Companion.UIData? {
        if (messages.isEmpty()) return null
        val data = messages[next % messages.size]
        // Wraps the cursor: with 3 messages, successive calls return items 0, 1, 2, 0, and so on.
        next = (next + 1) % messages.size
        return data
    }

    @Synchronized
    override fun dataSize(): Int = messages.size
}
