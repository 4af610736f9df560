package com.dorvarex.girgir.commonresource.util

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager

/**
 * Lets the user drag a float window (its [layoutParams] in [windowManager]) up and down. Dragging it
 * up by more than half its height swipes it away: [onSwipeAway] runs, when given. A touch that does
 * not move stays a click.
 */
class DragTouchListener @JvmOverloads constructor(
    private val layoutParams: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val onSwipeAway: (() -> Unit)? = null
) : View.OnTouchListener {

    private var downRawY = 0f
    private var startY = 0
    private var dragging = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawY = event.rawY
                startY = layoutParams.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.rawY - downRawY
                if (!dragging && Math.abs(dy) > ViewConfiguration.get(v.context).scaledTouchSlop) dragging = true
                if (dragging) {
                    layoutParams.y = startY + dy.toInt()
                    runCatching { windowManager.updateViewLayout(v, layoutParams) }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging && onSwipeAway != null && downRawY - event.rawY > v.height / 2f) {
                    onSwipeAway.invoke()
                }
            }
        }
        return dragging
    }
}
