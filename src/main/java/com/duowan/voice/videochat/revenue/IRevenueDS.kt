package com.duowan.voice.videochat.revenue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.girgir.proto.nano.GirgirLiveplay
import com.duowan.voice.videochat.base.IDataSource
import revenue.CostType

/**
 * The call's revenue data source: how long the paid call has run (ms, 0 before it starts), its cost
 * type (2: a face mask call's free time), the free time and its end, and the balance shown.
 */
interface IRevenueDS : IDataSource {
    val startLiveTimeData: LiveData<Long>

    val costType: LiveData<CostType>

    val curCostType: Int

    /** Free call time in ms (0: none). */
    val freeTime: Int

    /** When the free time ends, in ms of call time. */
    val expireTime: Int

    val moneyData: LiveData<Long>

    /** The gift that unlocks a face mask call's mask (null: none offered). */
    val faceMaskGiftData: MutableLiveData<GirgirLiveplay.MaskedUnlockGift?>
}
