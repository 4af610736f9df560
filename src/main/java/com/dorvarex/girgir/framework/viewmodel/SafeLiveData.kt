package com.dorvarex.girgir.framework.viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData that may be set from any thread: off the main thread a value is posted
 * instead of set.
 */
open class SafeLiveData<T> : MutableLiveData<T> {

    constructor() : super()

    constructor(value: T) : super(value)

    override fun setValue(value: T?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value)
        } else {
            super.postValue(value)
        }
    }

    companion object {
        @JvmStatic
        fun <T> safeSetValue(liveData: MutableLiveData<T>?, value: T) {
            if (liveData == null) return
            if (Looper.myLooper() == Looper.getMainLooper()) {
                liveData.value = value
            } else {
                liveData.postValue(value)
            }
        }
    }
}
