/*
 * Loads notification messages from DynamicRepository and publishes a filtered list through
 * SafeLiveData for the activity to observe. A failed request, signalled by a null result, shows a
 * toast and publishes an empty list. A non-zero resCode publishes an empty list without a toast.
 * With resCode 0, only messages whose state is zero or more are kept.
 */
package com.dorvarex.girgir.dynamic.notify

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.dynamic.repository.DynamicRepository
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic

class DynamicNotifyViewModel : ViewModel() {

    companion object {
        const val TAG = "DynamicNotifyViewModel"
    }

    /**
     * Holds the last published list; observers are registered only through observeNotifies.
     */
    private val notifyData: SafeLiveData<List<SpfAsyncdynamic.NotifyMsg>> = SafeLiveData()

    fun observeNotifies(owner: LifecycleOwner, observer: Observer<List<SpfAsyncdynamic.NotifyMsg>>) {
        notifyData.observe(owner, observer)
    }

    fun fetchDynamicNotifies() {
        DynamicRepository.requestNotifyMsgList {
            if (it == null) {
                ToastUtil.showToastRes(R.string.dynamic_query_notify_failed)
                notifyData.value = mutableListOf<SpfAsyncdynamic.NotifyMsg>()
            } else {
                if (it.resCode == 0) {
                    val results = mutableListOf<SpfAsyncdynamic.NotifyMsg>()
                    for (notify in it.notifyMsg) {
                        // Negative states are dropped, e.g. states -1, 0 and 3 leave two messages.
                        if (notify.state >= 0) {
                            results.add(notify)
                        }
                    }
                    notifyData.value = results.toMutableList()
                } else {
                    notifyData.value = mutableListOf<SpfAsyncdynamic.NotifyMsg>()
                }
            }
        }
    }
}
