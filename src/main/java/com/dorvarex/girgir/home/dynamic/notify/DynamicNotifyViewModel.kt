/*
 * Fetches notification messages through DynamicRepository and publishes them as LiveData that the
 * activity observes. Every outcome of a fetch sets a list, an empty one on failure, so the
 * observer always receives a value.
 */
package com.dorvarex.girgir.home.dynamic.notify

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.home.dynamic.DynamicRepository
import com.jxinsurance.tcqianshou.R
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.NotifyMsg

class DynamicNotifyViewModel : ViewModel() {

    companion object {
        private val TAG = "DynamicNotifyViewModel"
    }

    private val notifyMsgs: MutableLiveData<List<NotifyMsg>> = MutableLiveData()

    fun observeNotifies(lifecycleOwner: LifecycleOwner, observer: Observer<List<NotifyMsg>>) {
        notifyMsgs.observe(lifecycleOwner, observer)
    }

    fun fetchDynamicNotifies() {
        DynamicRepository.getNotifyMsgList {
            // A null response shows an error toast, and the empty list then drives the activity's
            // empty state.
            if (it == null) {
                ToastUtil2.show(R.string.com_girgir_error)
                notifyMsgs.value = arrayListOf()
                return@getNotifyMsgList
            }
            if (it.resCode == 0) {
                // Only messages with a state of zero or above are kept; for example, states -1, 0
                // and 2 leave 0 and 2.
                notifyMsgs.value = it.notifyMsg.filter { it.state >= 0 }.toMutableList()
            } else {
                notifyMsgs.value = arrayListOf()
            }
        }
    }

}
