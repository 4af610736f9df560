package com.dorvarex.girgir.framework.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import java.util.concurrent.atomic.AtomicInteger

/**
 * A SafeLiveData whose observers only get values set after they started observing.
 */
open class NoStickySafeLiveData<T> : SafeLiveData<T>() {

    /** Grows by one with every value set. */
    val version = AtomicInteger(0)

    override fun setValue(value: T?) {
        version.incrementAndGet()
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, NoStickyObserver(observer, this))
    }
}
