/*
 * Writes a source's values into the third slot of the shared merged triple, copying the first two
 * slots from its current value.
 */
package com.dorvarex.girgir.framework.kt

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class CombineTripleThirdObserver : Observer<Any?> {
    var hasValue = false
    var lastValue: Any? = null

    lateinit var mergedData: MediatorLiveData<Triple<Any?, Any?, Any?>>

    override fun onChanged(newValue: Any?) {
        val hadValue = hasValue
        if (!hadValue) {
            hasValue = true
        }
        // Repeated equal values after the first one produce no new triple.
        if (!hadValue || newValue != lastValue) {
            lastValue = newValue
            mergedData.value = Triple(mergedData.value?.first, mergedData.value?.second, newValue)
        }
    }
}
