/*
 * Registers one listener with the SDK's event callback in onCreate and removes it in onDestroy. In
 * between, the SDK's callbacks feed two LiveData streams that observers join through obseveVolume
 * and obseveNetworkQuality. Both streams are fed with postValue and the quality map is written
 * under a lock, so the callbacks need not come on the main thread.
 */
package com.dorvarex.girgir.thunderlistener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.thunder.livesdk.ThunderEventHandler
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager

/**
 * The room's media events as LiveData: the speakers' volumes and each user's network quality,
 * heard from the media SDK while the room's view model holds this feature.
 */
class ThunderListenerImpl(owner: LifecycleOwner, viewModel: BaseViewModel) : BaseComponent(owner, viewModel),
    IThunderListener {
    private val volumes = MutableLiveData<MutableList<ThunderEventHandler.AudioVolumeInfo>>()
    private val qualities = MutableLiveData<MutableMap<Long, ThunderNetworkQuality.QualityInfo>>()
    /**
     * Latest quality per uid, kept across callbacks so each post carries every user heard so far,
     * not just the one that changed; entries are only ever added or replaced.
     */
    private val qualityMap = mutableMapOf<Long, ThunderNetworkQuality.QualityInfo>()

    private val listener = object : AbscThunderEventListener() {
        override fun onPlayVolumeIndication(speakers: Array<ThunderEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
            // A null speaker array is posted as an empty list, so observers get no null from here.
            volumes.postValue(speakers?.toMutableList() ?: mutableListOf())
        }

        override fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {
            // Drops reports whose uid is null or not a number; for example, uid "123" with tx 2
            // and rx 5 is stored under 123 and counts as weak.
            val id = uid?.toLongOrNull() ?: return
            val snapshot = synchronized(qualityMap) {
                qualityMap[id] = ThunderNetworkQuality.QualityInfo(txQuality, rxQuality)
                // Copies inside the lock so the posted map does not change under its observers
                // when the next report arrives.
                qualityMap.toMutableMap()
            }
            qualities.postValue(snapshot)
        }
    }

    override fun onCreate() {
        ThunderHandleManager.mAthLiveThunderEventCallback.registerThunderEventListener(listener)
    }

    override fun onDestroy() {
        ThunderHandleManager.mAthLiveThunderEventCallback.unRegisterRtcEventListener(listener)
    }

    override fun obseveVolume(owner: LifecycleOwner, observer: Observer<MutableList<ThunderEventHandler.AudioVolumeInfo>>) {
        volumes.observe(owner, observer)
    }

    override fun obseveNetworkQuality(owner: LifecycleOwner, observer: Observer<MutableMap<Long, ThunderNetworkQuality.QualityInfo>>) {
        qualities.observe(owner, observer)
    }
}
