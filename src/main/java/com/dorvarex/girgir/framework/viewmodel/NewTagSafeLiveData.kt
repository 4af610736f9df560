/*
 * Extends SafeLiveData so that each setValue or postValue call increments a counter before passing
 * the value on to the parent.
 */
package com.dorvarex.girgir.framework.viewmodel

import java.util.concurrent.atomic.AtomicInteger

class NewTagSafeLiveData<T>: SafeLiveData<T>() {

    // Counts every value set or posted
    private val updateCount = AtomicInteger(0)


    override fun postValue(value: T) {
        // The AtomicInteger keeps the count correct even when postValue and setValue are called
        // from different threads.
        updateCount.addAndGet(1)
        super.postValue(value)
    }

    override fun setValue(value: T?) {
        updateCount.addAndGet(1)
        super.setValue(value)
    }


}
