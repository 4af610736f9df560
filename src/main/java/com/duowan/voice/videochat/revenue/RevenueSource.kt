package com.duowan.voice.videochat.revenue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.service.request.Result2
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.base.AbsDataSource
import com.duowan.voice.videochat.link.LinkRepository
import com.girgir.proto.nano.GirgirLiveplay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import push.PushMessage
import revenue.CostType
import tv.athena.annotation.MessageBinding

/**
 * The call's revenue data source: once the link is LIVING it counts the call time each second
 * into startLiveTimeData until the link ends, and shows the payer's balance (moneyData) from the
 * server's balance query. The server's pushes tell that a payer's balance runs out
 * (balanceNotEnoughUnicast) and the call's cost type (costTypeChangeUnicast).
 */
class RevenueSource : AbsDataSource(), IRevenueDS {

    override val startLiveTimeData = MutableLiveData(0L)
    // No value until the server tells the call's cost type.
    override val costType = MutableLiveData<CostType>()
    override val moneyData = MutableLiveData<Long>()
    /** The call's free time, as its cost type tells it. */
    val freeTimeInfo: LiveData<CostType> get() = costType
    override val faceMaskGiftData = MutableLiveData<GirgirLiveplay.MaskedUnlockGift?>()

    // The revenue component's names of the same data.
    val startLiveTimeLiveData get() = startLiveTimeData
    val costTypeLiveData get() = costType
    val faceMaskGiftLiveData get() = faceMaskGiftData
    /** The face mask's balance tip to show: Triple(show, seconds left, balance not enough). */
    val faceMaskBalanceLiveData = MutableLiveData<Any?>()
    var isFreeTimeUsed = false
    var balanceNotEnoughUnicast: GirgirLiveplay.BalanceNotEnoughUnicast? = null
    val balanceNotEnoughLiveData = MutableLiveData<Boolean>()
    /** The gift channel of a 1v1 call. */
    val sceneId = 2017
    val scope get() = scope2

    override val curCostType: Int get() = costType.value?.type ?: 0
    override val freeTime: Int get() = costType.value?.freeTime?.toInt() ?: 0
    override val expireTime: Int get() = costType.value?.expireTime?.toInt() ?: 0

    private val tickScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var ticker: Job? = null
    private val statusObserver = Observer<LinkStatus> { status ->
        when (status) {
            LinkStatus.LIVING -> {
                startTicking()
                queryBalance()
            }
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

    private fun queryBalance() {
        scope2.launch {
            val balance = (LinkRepository.getOne2oneUserAccountBalance() as? Result2.Success)?.data() ?: return@launch
            moneyData.postValue(balance.accountBalance)
        }
    }

    @MessageBinding
    fun onUnicast(event: PushMessage) {
        when (event.funcName) {
            "balanceNotEnoughUnicast" -> {
                balanceNotEnoughUnicast = GirgirLiveplay.BalanceNotEnoughUnicast.parseFrom(event.data)
                balanceNotEnoughLiveData.postValue(true)
            }
            "costTypeChangeUnicast" -> {
                val change = GirgirLiveplay.CostTypeChangeUnicast.parseFrom(event.data)
                costType.postValue(CostType(change.costType, change.freeTime, change.expireTime))
            }
        }
    }

    override fun clearData() {
        super.clearData()
        linkDS?.statusLive()?.removeObserver(statusObserver)
        tickScope.cancel()
    }
}
