/*
 * Declares a service API that lets a LifecycleOwner observe Thunder audio volume lists and network
 * quality maps keyed by Long.
 */
package com.dorvarex.girgir.thunderlistener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.IBaseApi
import com.thunder.livesdk.ThunderEventHandler

interface IThunderListener : IBaseApi {
    fun obseveVolume(owner: LifecycleOwner, observer: Observer<MutableList<ThunderEventHandler.AudioVolumeInfo>>)
    fun obseveNetworkQuality(owner: LifecycleOwner, observer: Observer<MutableMap<Long, ThunderNetworkQuality.QualityInfo>>)
}
