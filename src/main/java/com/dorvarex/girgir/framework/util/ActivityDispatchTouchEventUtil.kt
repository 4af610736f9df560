/*
 * Keeps the listeners that are handed each dispatched touch event in a copy-on-write list. A
 * listener added twice is kept once, and iterating getListeners sees a snapshot even while
 * listeners are added or removed.
 */
package com.dorvarex.girgir.framework.util

import android.view.MotionEvent
import java.util.concurrent.CopyOnWriteArrayList

/** Listeners that see every touch event the app's activities dispatch (see BaseActivity). */
object ActivityDispatchTouchEventUtil {

    interface Listener {
        fun dispatchTouchEvent(activityName: String, ev: MotionEvent?)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    @JvmStatic
    fun getListeners(): List<Listener> = listeners

    @JvmStatic
    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}
