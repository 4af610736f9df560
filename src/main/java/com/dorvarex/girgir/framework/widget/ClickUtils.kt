package com.dorvarex.girgir.framework.widget

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * Click listeners that drop repeated taps: a tap within [INTERVAL_MS] of the view's last handled
 * tap is ignored.
 */
object ClickUtils {
    const val INTERVAL_MS = 500L

    private val lastClick = WeakHashMap<View, Long>()

    /** Whether a tap on [view] now is a repeat of the last handled one; records it if not. */
    @JvmStatic
    @JvmOverloads
    fun isRepeatClick(view: View, intervalMs: Long = INTERVAL_MS): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick[view]
        if (last != null && now - last < intervalMs) return true
        lastClick[view] = now
        return false
    }

    @JvmStatic
    @JvmOverloads
    fun setOnClick(view: View?, intervalMs: Long = INTERVAL_MS, action: (View) -> Unit) {
        view?.setOnClickListener { v -> if (!isRepeatClick(v, intervalMs)) action(v) }
    }

    @JvmStatic
    fun onClick(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun click(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun setClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun setOnClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun setSingleClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun setOnSingleClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun setOnSingleClick(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun onSingleClick(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun setOnThrottleClick(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun throttleClick(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun bind(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    @JvmStatic
    fun bindClick(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)

    /** Handles each tap once: a repeat within [INTERVAL_MS] is dropped, as by the other binds. */
    @JvmStatic
    fun bindClickOnce(view: View?, action: (View) -> Unit) = setOnClick(view, INTERVAL_MS, action)
}

typealias ViewClickBinder = ClickUtils

typealias ViewClickUtils = ClickUtils

/** A click listener that tells single taps from repeats (see [ClickUtils.isRepeatClick]). */
abstract class SingleClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (v != null && ClickUtils.isRepeatClick(v)) onRepeatClick() else onSingleClick(v)
    }

    abstract fun onSingleClick(v: View?)

    open fun onRepeatClick() {}
}
