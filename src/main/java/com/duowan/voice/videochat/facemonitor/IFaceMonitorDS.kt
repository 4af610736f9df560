package com.duowan.voice.videochat.facemonitor

import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.duowan.voice.videochat.base.IDataSource

/**
 * Data source that watches whether the other party shows a face during a video call.
 */
interface IFaceMonitorDS : IDataSource {
    val shouldReportDurationTooShort: Boolean

    val targetHasFaceData: SafeLiveData<Boolean>

    fun hasTriggerReport(): Boolean

    fun getFemaleFaceCnt(): Int
}
