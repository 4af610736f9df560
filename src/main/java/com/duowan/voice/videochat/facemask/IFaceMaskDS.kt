package com.duowan.voice.videochat.facemask

import androidx.lifecycle.LiveData
import com.duowan.voice.videochat.base.IDataSource

/**
 * The face mask data source of a masked video call: whether the other side's face is covered.
 */
interface IFaceMaskDS : IDataSource {
    val showFaceMaskCoverData: LiveData<Boolean>
}
