/*
 * Swiping is split across two touch methods, which share downY. onInterceptTouchEvent takes the
 * gesture from child views once the finger has moved up past the touch slop. onTouchEvent then
 * dismisses the notification when the finger lifts more than a third of the frame's height above
 * where it went down.
 */
package com.norvino.notify

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager

/**
 * A notification's frame: it shows the fragment an [IContentFetcher] gives, and a swipe up (while
 * swiping is enabled) dismisses it.
 */
open class NotifyViewHolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var enableSwipe = true
    private var onDismiss: (() -> Unit)? = null
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setEnableSwipe(enable: Boolean) {
        enableSwipe = enable
    }

    /** Shows [fetcher]'s fragment in this frame through [fragmentManager]; a swipe away runs [onDismiss]. */
    fun offerData(fragmentManager: FragmentManager, fetcher: IContentFetcher, onDismiss: () -> Unit) {
        // replace needs a container id, so a frame without one is given a generated id first.
        if (id == View.NO_ID) id = View.generateViewId()
        this.onDismiss = onDismiss
        fragmentManager.beginTransaction()
            .replace(id, fetcher.fetchFragment(context), fetcher.fragmentTag())
            .commitAllowingStateLoss()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!enableSwipe) return super.onInterceptTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            // downY minus y is positive for upward motion. With a slop of 24 px, a down at 500 and
            // a move to 470 gives 30, so the gesture is taken.
            MotionEvent.ACTION_MOVE -> if (downY - ev.y > touchSlop) return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!enableSwipe) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            // The threshold scales with the frame: a frame 300 px tall needs more than 100 px of
            // upward travel.
            MotionEvent.ACTION_UP -> if (downY - ev.y > height / 3f) onDismiss?.invoke()
        }
        super.onTouchEvent(ev)
        // Returning true keeps MOVE and UP events coming to this view.
        return true
    }
}
