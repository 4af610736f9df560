/*
 * Writes a source's values into the first slot of the shared merged triple, keeping its current
 * second and third slots, which are null before any write.
 */
package com.dorvarex.girgir.framework.kt

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class CombineTripleFirstObserver : Observer<Any?> {
    var hasValue = false
    var lastValue: Any? = null

    lateinit var mergedData: MediatorLiveData<Triple<Any?, Any?, Any?>>

    override fun onChanged(newValue: Any?) {
        val hadValue = hasValue
        if (!hadValue) {
            hasValue = true
        }
        // Writes on the first call, then only when the value changes.
        if (!hadValue || newValue != lastValue) {
            lastValue = newValue
            mergedData.value = Triple(newValue, mergedData.value?.second, mergedData.value?.third)
        }
    }
}
