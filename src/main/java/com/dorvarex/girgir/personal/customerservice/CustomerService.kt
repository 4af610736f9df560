package com.dorvarex.girgir.personal.customerservice

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.girgir.proto.svc.notice.nano.Notice

/**
 * The customer-service red dot of the ME tab: the last red-dot unicast, shared by the tab badge
 * and the customer-service entrance.
 */
object CustomerService {
    private val redDotLiveData = MutableLiveData<Notice.CustomerServerRedDotTipsUniCast>()

    fun getRedDotLiveData(): LiveData<Notice.CustomerServerRedDotTipsUniCast> = redDotLiveData

    /** Takes a red-dot unicast from the server. */
    fun onRedDot(cast: Notice.CustomerServerRedDotTipsUniCast) {
        redDotLiveData.postValue(cast)
    }

    fun isRedDotVisible(notice: Notice.CustomerServerRedDotTipsUniCast?): Boolean = (notice?.redDotNum ?: 0) > 0

    /** Shows the last red dot again to the views now observing it. */
    fun refresh() {
        redDotLiveData.value?.let { redDotLiveData.postValue(it) }
    }
}
