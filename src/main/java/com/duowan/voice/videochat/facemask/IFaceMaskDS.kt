package com.duowan.voice.videochat.facemask

import androidx.lifecycle.LiveData
import com.duowan.voice.videochat.base.IDataSource

/**
 * The face mask data source of a masked video call: whether it is still in its masked time and
 * whether the other side's face is covered.
 */
interface IFaceMaskDS : IDataSource {
    val showFaceMaskCoverData: LiveData<Boolean>

    /** Whether the call is still in its masked (face covered) time. */
    fun isInFaceMaskTime(): Boolean
}
