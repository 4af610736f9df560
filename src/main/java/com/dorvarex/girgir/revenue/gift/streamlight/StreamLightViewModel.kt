package com.dorvarex.girgir.revenue.gift.streamlight

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import broadcast.RevenueBroadcastEvent
import com.dorvarex.girgir.revenue.streamlight.bean.StreamLightCombo
import com.dorvarex.girgir.revenue.streamlight.bean.StreamLightEntry
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.util.BroadcastMsgParser
import giftevent.GiftBroadcastEvent
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

/**
 * The room's stream lights: each gift broadcast flies to its receiver and takes light slot 1 or 2;
 * the same sender's same gift while its light still shows counts up there as a combo.
 */
class StreamLightViewModel : ViewModel() {
    private val giftBro = MutableLiveData<GiftBroInfo>()
    private val entry = MutableLiveData<StreamLightEntry>()
    private val combo = MutableLiveData<StreamLightCombo>()

    /** What each slot shows (null: free), and whether it fades out already. */
    private val shown = arrayOfNulls<GiftBroInfo>(3)
    private val counts = IntArray(3)
    private val hiding = BooleanArray(3)

    init {
        Sly.register(this)
    }

    fun giftBroData(): LiveData<GiftBroInfo> = giftBro
    fun entryData(): LiveData<StreamLightEntry> = entry
    fun comboData(): LiveData<StreamLightCombo> = combo

    @MessageBinding
    fun onRevenueBroadcast(event: RevenueBroadcastEvent) {
        if (event.type != "TurnoverPbBroadcast" || event.action != "PropUsed") return
        onGift(BroadcastMsgParser.parseGiftBroadcast(GiftBroadcastEvent.parseFrom(event.data)))
    }

    fun onGift(info: GiftBroInfo) {
        giftBro.postValue(info)
        val same = (1..2).firstOrNull { pos ->
            val s = shown[pos]
            s != null && !hiding[pos] && s.senderuid == info.senderuid && s.propsId == info.propsId && s.recveruid == info.recveruid
        }
        if (same != null) {
            counts[same] += info.count
            combo.postValue(StreamLightCombo(same, counts[same]))
            return
        }
        val pos = (1..2).firstOrNull { shown[it] == null } ?: (1..2).firstOrNull { hiding[it] } ?: 1
        shown[pos] = info
        counts[pos] = info.count
        hiding[pos] = false
        entry.postValue(StreamLightEntry(pos, info))
    }

    /** Light [pos] starts to fade: a new gift no longer counts up there. */
    fun startHideLight(pos: Int) {
        hiding[pos] = true
    }

    /** Light [pos] is gone: the slot is free. */
    fun hideLight(pos: Int, hidden: Boolean) {
        if (hidden) {
            shown[pos] = null
            hiding[pos] = false
        }
    }

    override fun onCleared() {
        Sly.unregister(this)
        super.onCleared()
    }
}
