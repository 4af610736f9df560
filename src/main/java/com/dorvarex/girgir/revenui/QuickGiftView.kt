/*
 * Reports its own visibility changes to the listener: onShow with the current width when it
 * becomes visible, and onHide with 0 when it becomes invisible or gone.
 */
package com.dorvarex.girgir.revenui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** The bottom bar's spread quick-gift panel; tells its listener its width whenever it shows or hides. */
class QuickGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface ViewListener {
        fun onShow(width: Int)

        fun onHide(width: Int)
    }

    private var viewListener: ViewListener? = null

    fun setViewListener(listener: ViewListener?) {
        viewListener = listener
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visibility changes of an ancestor also arrive here and are ignored.
        if (changedView !== this) return
        if (visibility == VISIBLE) viewListener?.onShow(width) else viewListener?.onHide(0)
    }
}
