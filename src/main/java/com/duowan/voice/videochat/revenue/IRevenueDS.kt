package com.duowan.voice.videochat.revenue

import androidx.lifecycle.LiveData
import com.duowan.voice.videochat.base.IDataSource

/**
 * The call's revenue data source: when the paid call started (ms, 0 before it starts).
 */
interface IRevenueDS : IDataSource {
    val startLiveTimeData: LiveData<Long>
}
