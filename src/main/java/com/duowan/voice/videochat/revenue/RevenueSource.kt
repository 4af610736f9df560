package com.duowan.voice.videochat.revenue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.base.AbsDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import revenue.CostType

/**
 * The call's revenue data source: once the link is LIVING it counts the call time each second
 * into startLiveTimeData until the link ends.
 */
class RevenueSource : AbsDataSource(), IRevenueDS {

    override val startLiveTimeData = MutableLiveData(0L)
    override val costType = MutableLiveData(CostType())
    override val moneyData = MutableLiveData<Long>()
    /** The call's free time, as its cost type tells it. */
    val freeTimeInfo: LiveData<CostType> get() = costType
    val faceMaskGiftData = MutableLiveData<Any?>()

    override val curCostType: Int get() = costType.value?.type ?: 0
    override val freeTime: Int get() = costType.value?.freeTime?.toInt() ?: 0
    override val expireTime: Int get() = costType.value?.expireTime?.toInt() ?: 0

    private val tickScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var ticker: Job? = null
    private val statusObserver = Observer<LinkStatus> { status ->
        when (status) {
            LinkStatus.LIVING -> startTicking()
            LinkStatus.END, LinkStatus.CANCEL -> ticker?.cancel()
            else -> {}
        }
    }

    override fun loadData() {
        linkDS?.statusLive()?.observeForever(statusObserver)
    }

    private fun startTicking() {
        if (ticker?.isActive == true) return
        val start = System.currentTimeMillis()
        ticker = tickScope.launch {
            while (isActive) {
                delay(1000L)
                startLiveTimeData.value = System.currentTimeMillis() - start
            }
        }
    }

    override fun clearData() {
        super.clearData()
        linkDS?.statusLive()?.removeObserver(statusObserver)
        tickScope.cancel()
    }
}
