/*
 * A Handler bound to an optional lifecycle owner: it observes the owner from construction, clears
 * every pending callback and message on ON_DESTROY, and refuses new messages once the owner is
 * destroyed. With a null owner it behaves as a plain Handler.
 */
package com.dorvarex.girgir.framework.util.lifecycle

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A null looper falls back to the main looper.
 */
open class LifecycleHandler(val owner: LifecycleOwner?, looper: Looper? = Looper.getMainLooper()) :
    Handler(looper ?: Looper.getMainLooper()), LifecycleEventObserver {

    companion object {
        val TAG: String = "LifecycleHandler"
    }

    init {
        owner?.lifecycle?.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            removeCallbacksAndMessages(null)
        }
    }

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        if (Lifecycle.State.DESTROYED == owner?.lifecycle?.currentState) {
            // False tells the caller the message was not queued.
            return false
        }
        return super.sendMessageAtTime(msg, uptimeMillis)
    }
}
