/*
 * Holds a callback tied to a lifecycle owner and drops both references once that lifecycle is
 * DESTROYED, after which callback reads null.
 */
package com.dorvarex.girgir.videobeauty.repository

import android.annotation.SuppressLint
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class LifecycleCallbackWrapper<T> constructor(owner: LifecycleOwner, callback: T) {
    private var owner: LifecycleOwner? = owner

    var callback: T? = callback
        private set

    init {
        owner.lifecycle?.addObserver(@SuppressLint("RestrictedApi")
        object : GenericLifecycleObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // owner here is the constructor parameter, not the field, so it stays usable after
                // the field is cleared. The check uses the current state, not the event.
                val currentState = owner.lifecycle?.currentState
                if (currentState == Lifecycle.State.DESTROYED) {
                    owner.lifecycle?.removeObserver(this)
                    this@LifecycleCallbackWrapper.callback = null
                    this@LifecycleCallbackWrapper.owner = null
                }
            }
        })
    }
}
