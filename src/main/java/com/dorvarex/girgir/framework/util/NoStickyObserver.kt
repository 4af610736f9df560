/*
 * Wraps an Observer so it ignores values delivered before wrapping, forwarding only when the live
 * data's version exceeds the last one seen.
 */
package com.dorvarex.girgir.framework.util

import androidx.lifecycle.Observer

class NoStickyObserver<T>(val observer: Observer<in T>, val liveData: NoStickySafeLiveData<in T>): Observer<T> {

    var lastVersion = liveData.version.get()

    override fun onChanged(t: T?) {
        if (lastVersion >= liveData.version.get()) {
            return
        }
        lastVersion = liveData.version.get()
        observer.onChanged(t)
    }

}
