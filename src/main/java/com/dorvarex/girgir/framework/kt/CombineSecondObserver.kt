/*
 * Writes a source's values into the second slot of the shared merged pair, keeping that pair's
 * current first slot, which is null before any write.
 */
package com.dorvarex.girgir.framework.kt

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class CombineSecondObserver : Observer<Any?> {
    var hasValue = false
    var lastValue: Any? = null

    lateinit var mergedData: MediatorLiveData<Pair<Any?, Any?>>

    override fun onChanged(newValue: Any?) {
        val hadValue = hasValue
        if (!hadValue) {
            hasValue = true
        }
        // Writes on the first call, then only when the value differs from lastValue.
        if (!hadValue || newValue != lastValue) {
            lastValue = newValue
            mergedData.value = Pair(mergedData.value?.first, newValue)
        }
    }
}
