package com.duowan.voice.videochat.facemask

import androidx.lifecycle.MutableLiveData
import com.duowan.voice.videochat.base.AbsDataSource
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.duowan.voice.videochat.utils.isFaceMaskCallType

/**
 * The face mask of a masked video call: the other side's face stays covered while the call's cost
 * type is 2 (its masked free time).
 */
class FaceMaskDataSource : AbsDataSource(), IFaceMaskDS {

    /** The masked time's progress: seconds of call time and when the masked time ends (s). */
    data class FaceMaskProgressViewStatus(val progress: Int, val total: Int)

    override val showFaceMaskCoverData = MutableLiveData<Boolean>()
    override val faceMaskProgressViewVisibilityLiveData = MutableLiveData<Boolean>()
    override var faceMaskDropDownGiftFlag = false

    override fun loadData() {
        showFaceMaskCoverData.value = isInFaceMaskTime()
    }

    override fun isInFaceMaskTime(): Boolean =
        playType2.isFaceMaskCallType && (dataSource(IRevenueDS::class.java)?.curCostType ?: 2) == 2
}
