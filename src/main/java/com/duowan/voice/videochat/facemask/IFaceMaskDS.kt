package com.duowan.voice.videochat.facemask

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.duowan.voice.videochat.base.IDataSource

/**
 * The face mask data source of a masked video call: whether it is still in its masked time and
 * whether the other side's face is covered.
 */
interface IFaceMaskDS : IDataSource {
    val showFaceMaskCoverData: LiveData<Boolean>

    /** Whether the call page shows the masked time's progress. */
    val faceMaskProgressViewVisibilityLiveData: MutableLiveData<Boolean>

    /** Set once the unmask gift dropped down; the progress then stays hidden. */
    var faceMaskDropDownGiftFlag: Boolean

    /** Whether the call is still in its masked (face covered) time. */
    fun isInFaceMaskTime(): Boolean
}
