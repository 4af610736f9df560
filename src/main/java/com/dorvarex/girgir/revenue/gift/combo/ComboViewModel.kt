package com.dorvarex.girgir.revenue.gift.combo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import auth.UserSession
import com.dorvarex.girgir.revenue.combo.ComboManager
import com.lorranex.turnover.gift.bean.GiftInfo
import giftevent.GiftBroadcastEvent
import giftevent.MultiGiftBroadcastEvent

/**
 * The combo of one room ([setup]: its sid and gift channel) over [ComboManager]: the user's own gift
 * broadcast shows the combo button, a tap sends the same gift again, a failure gives its code.
 */
class ComboViewModel : ViewModel(), ComboManager.ComboListener {
    private val manager = ComboManager()
    private val comboShown = MutableLiveData<Boolean>()
    private val resultCode = MutableLiveData<Int>()
    private var giftChannelId = 0

    fun setup(sid: Long, giftChannelId: Int) {
        this.giftChannelId = giftChannelId
        manager.setSid(sid)
        manager.setListener(this)
        manager.setUid(UserSession.currentUid())
    }

    fun comboShownData(): LiveData<Boolean> = comboShown

    fun resultCodeData(): LiveData<Int> = resultCode

    suspend fun getComboGift(): GiftInfo? = manager.getCurrentGift(giftChannelId)

    fun sendCombo() = manager.sendGift()

    override suspend fun interceptGiftInfo(event: GiftBroadcastEvent): Boolean = false

    override suspend fun interceptMultiGiftInfo(event: MultiGiftBroadcastEvent): Boolean = false

    override fun onComboStart() {
        comboShown.postValue(true)
    }

    override fun onComboSuccess() {}

    override fun onComboFail(code: Int) {
        resultCode.postValue(code)
    }

    override fun onCleared() {
        manager.unregister()
        super.onCleared()
    }
}
