/*
 * Writes a source's values into the first slot of the shared merged pair, keeping that pair's
 * current second slot.
 */
package com.dorvarex.girgir.framework.kt

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class CombineFirstObserver : Observer<Any?> {
    var hasValue = false
    var lastValue: Any? = null

    lateinit var mergedData: MediatorLiveData<Pair<Any?, Any?>>

    override fun onChanged(newValue: Any?) {
        val hadValue = hasValue
        if (!hadValue) {
            hasValue = true
        }
        // The first call writes even a null value; after that, values equal to lastValue are
        // skipped.
        if (!hadValue || newValue != lastValue) {
            lastValue = newValue
            mergedData.value = Pair(newValue, mergedData.value?.second)
        }
    }
}
